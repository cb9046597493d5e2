/*
 * Read-only pair of a question type's name and time, both kept as strings and built from JSON
 * objects. fromJSONArray maps a whole array to a list in array order.
 */
package com.fennovo.app.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Time spent on one question type in a study report, from the "questionTypeTime" array.
 */
public class QuestionType {
	String name;
	String time;

	public QuestionType(JSONObject jo) {
		// Missing fields become empty strings, so getTime never returns null.
		name = jo.optString("name", "");
		// The time stays the server's text as given; nothing here parses it into a number.
		time = jo.optString("time", "");
	}

	/**
	 * A null or empty array gives an empty list. Entries that are not objects are skipped.
	 */
	public static List<QuestionType> fromJSONArray(JSONArray ja) {
		List<QuestionType> list = new ArrayList<QuestionType>();
		if (ja != null && ja.length() > 0) {
			for (int i = 0; i < ja.length(); i++) {
				JSONObject obj = ja.optJSONObject(i);
				if (obj != null) {
					list.add(new QuestionType(obj));
				}
			}
		}
		return list;
	}

	public String getName() {
		return name;
	}

	public String getTime() {
		return time;
	}
}
