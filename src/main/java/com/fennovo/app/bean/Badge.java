/*
 * Holds one badge parsed from a JSON object, and fromJSONArray turns a server array into a list in
 * array order. The field exp holds the JSON "count" value, not a key named exp. Parsing is
 * lenient: the opt getters turn missing keys into empty strings or 0.
 */
package com.fennovo.app.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A badge earned by the student: its type ("badge_correctQuestionCount" or
 * "badge_passedChapterCount"), name, level and the count ("count") it was earned for.
 */
public class Badge {
	String type;
	String name;
	int level;
	int exp;

	public Badge() {
		super();
	}

	public Badge(JSONObject jo) {
		type = jo.optString("type");
		name = jo.optString("name");
		// A missing or non-numeric level gives 0.
		level = jo.optInt("level");
		exp = jo.optInt("count");
	}

	/**
	 * A null or empty array gives an empty list.
	 */
	public static List<Badge> fromJSONArray(JSONArray ja) {
		List<Badge> list = new ArrayList<Badge>();
		if (ja != null && ja.length() > 0) {
			for (int i = 0; i < ja.length(); i++) {
				try {
					// An entry that is not an object makes getJSONObject throw; the trace is
					// printed and the entry skipped, so the list can be shorter than the array.
					list.add(new Badge(ja.getJSONObject(i)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getExp() {
		return exp;
	}

	public void setExp(int exp) {
		this.exp = exp;
	}
}
