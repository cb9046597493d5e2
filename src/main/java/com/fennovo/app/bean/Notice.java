/*
 * Plain holder for one notice, filled from a JSON object or through setters. The JSON "id" goes
 * into newId and "content" into text. The JSON constructor never sets isCheck, so it stays false
 * until setCheck is called.
 */
package com.fennovo.app.bean;

import org.json.JSONObject;

/**
 * A notice from the server ("id", "title", "content", "date" as "yyyy-MM-dd HH:mm:ss"). isCheck
 * tells whether it has been read; a notice read from JSON is unread.
 */
public class Notice {
	int newId;
	String title;
	String text;
	String date;
	boolean isCheck;

	public Notice() {
		super();
	}

	public Notice(JSONObject jo) {
		// A missing or non-numeric id gives 0.
		newId = jo.optInt("id");
		title = jo.optString("title");
		text = jo.optString("content");
		date = jo.optString("date");
	}

	public int getNewId() {
		return newId;
	}

	public void setNewId(int newId) {
		this.newId = newId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
}
