/*
 * Holds a learning target for one subject. It combines target fields from a JSON object with the
 * last-studied point and the last date kept in local preferences. The Context passed to the
 * constructor is used only for those preference reads. fromJSONArray builds a list of targets, and
 * removeLearnTargetByTargetScore filters such a list in place.
 */
package com.fennovo.app.bean;

import android.content.Context;

import com.fennovo.app.common.Constants;
import com.fennovo.app.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LearnTarget {
	/**
	 * @category 目标分数。
	 */
	private String targetScore;
	/**
	 * @category 学科名称，如数学、语文、英语。
	 */
	private String subjectName;
	/**
	 * @category 目标说明。
	 */
	private String desc;
	/**
	 * @category 最近学过的知识点。
	 */
	private String last_keypoint;
	/**
	 * @category 最近学习日期。
	 */
	private String last_date;
	/**
	 * @category 当前得分。
	 */
	private String cur_score;
	/**
	 * @category 该学科知识点
	 */
	private List<KeyPoint> keyPointList;

	/**
	 * @category 禁用标志，缺省为0
	 */
	private int disable;

	public int getDisable() {
		return disable;
	}
	
	public static List<LearnTarget> removeLearnTargetByTargetScore(
			List<LearnTarget> list, String score) {
		// Removes items in place and steps i back after each removal, so the element that shifts
		// into slot i is also checked. For example, with scores [80, 80, 90] and score 80: i=0 is
		// removed, i goes back to 0, the second 80 is removed, and 90 stays. The same list object
		// is returned.
		for (int i = 0; i < list.size(); i++) {
			if (score.equals(list.get(i).getTargetScore())) {
				list.remove(i);
				i--;
			}
		}
		return list;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public LearnTarget() {
		super();
	}

	public LearnTarget(Context context, JSONObject jo) {
		try {
			// An empty or missing disable value counts as 0. A non-numeric value throws
			// NumberFormatException, which the JSONException catch below does not handle.
			disable = Integer.valueOf("".equals(jo.optString("disable")) ? "0" : jo
					.optString("disable"));
			targetScore = jo.optString("targetScore");
			subjectName = jo.optString("subjectName");
			cur_score = jo.optString("currentScore");
			desc = jo.optString("desc");
			// last_date comes from preferences, not from the JSON, so every target built with the
			// same context gets the same date.
			last_date = PreferenceUtils.getString(context, "last_date", "");
			// The preference key depends on the global subject id. Ids 27, 28, 30 and 31 each have
			// their own key, and any other id leaves last_keypoint null.
			switch (Integer.valueOf(Constants.SUBJECTID)){
			case 27:
				last_keypoint = PreferenceUtils.getString(context,
						"last_keypointsx", "");
				break;
			case 28:
				last_keypoint = PreferenceUtils.getString(context,
						"last_keypointsxw", "");
				break;
			case 30:
				last_keypoint = PreferenceUtils.getString(context,
						"last_keypointhx", "");
				break;
			case 31:
				last_keypoint = PreferenceUtils.getString(context,
						"last_keypointwl", "");
				break;
			}
			// keyPointList stays null when the key is absent. If an element is not an object, the
			// JSONException ends the loop; the list keeps the points parsed so far, and the fields
			// set above stay set.
			JSONArray ja = jo.optJSONArray("keyPointList");
			if (ja != null) {
				keyPointList = new ArrayList<KeyPoint>();
				for (int i = 0; i < ja.length(); i++) {
					KeyPoint kp = new KeyPoint(ja.getJSONObject(i));
					keyPointList.add(kp);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static List<LearnTarget> fromJSONArray(Context context, JSONArray ja) {
		boolean isContentValid = false;
		// A null or empty array gives an empty list rather than null.
		if (ja == null || (ja != null && ja.length() <= 0)) {
			isContentValid = false;
		} else {
			isContentValid = true;
		}
		List<LearnTarget> list = new ArrayList<LearnTarget>();
		if (isContentValid) {
			for (int i = 0; i < ja.length(); i++) {
				try {
					// getJSONObject throws for an element that is not an object, and that element
					// is skipped after the trace is printed.
					list.add(new LearnTarget(context, ja.getJSONObject(i)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}

	public String getLast_keypoint() {
		return last_keypoint;
	}

	public void setLast_keypoint(String last_keypoint) {
		this.last_keypoint = last_keypoint;
	}

	public String getLast_date() {
		return last_date;
	}

	public void setLast_date(String last_date) {
		this.last_date = last_date;
	}

	public String getCurrentScore() {
		return cur_score;
	}

	public void setCurrentScore(String cur_score) {
		this.cur_score = cur_score;
	}

	public void setTargetScore(String score) {
		this.targetScore = score;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setKeyPointList(List<KeyPoint> keyPointList) {
		this.keyPointList = keyPointList;
	}

	public String getTargetScore() {
		return targetScore;
	}

	public String getDesc() {
		return desc;
	}

	public List<KeyPoint> getKeyPointList() {
		return keyPointList;
	}

	@Override
	public String toString() {
		return "LearnTarget [targetScore=" + targetScore + ", subjectName="
				+ subjectName + ", desc=" + desc + ", last_keypoint="
				+ last_keypoint + ", last_date=" + last_date + ", cur_score="
				+ cur_score + ", keyPointList=" + keyPointList + "]";
	}

}
