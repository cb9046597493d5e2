/*
 * Read-only key point entry with a name and a mastery value, parsed from a JSON object.
 * fromJSONArray turns the array into a list in its order.
 */
package com.fennovo.app.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A key point raised by a paper exercise, from the report's "multiKeyPointInfo" array.
 */
public class VolumeKeyPoint {
	String keyPointName;
	/** 掌握度，百分数 */
	float keyPointStatus;

	public VolumeKeyPoint(JSONObject jo) {
		keyPointName = jo.optString("keyPointName", "");
		// A missing or non-numeric keyPointStatus gives 0. The double is narrowed to float, so a
		// value such as 87.5 stays exact but long fractions lose digits.
		keyPointStatus = (float) jo.optDouble("keyPointStatus", 0);
	}

	/**
	 * Never returns null: a null or empty array gives an empty list. Entries that are not objects
	 * are skipped.
	 */
	public static List<VolumeKeyPoint> fromJSONArray(JSONArray ja) {
		List<VolumeKeyPoint> list = new ArrayList<VolumeKeyPoint>();
		if (ja != null && ja.length() > 0) {
			for (int i = 0; i < ja.length(); i++) {
				JSONObject obj = ja.optJSONObject(i);
				if (obj != null) {
					list.add(new VolumeKeyPoint(obj));
				}
			}
		}
		return list;
	}

	public String getKeyPointName() {
		return keyPointName;
	}

	public float getKeyPointStatus() {
		return keyPointStatus;
	}
}
