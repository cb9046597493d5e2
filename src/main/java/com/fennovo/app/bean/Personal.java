/*
 * Parses a personal summary JSON object into a score, a list of badges, two time figures under
 * "time" and three status figures under "status". Every lookup uses the throwing get* calls, so a
 * missing key or sub-object passes a JSONException up to the caller.
 */
package com.fennovo.app.bean;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Personal {
	double score;// 分数
	List<Badge> badges;// 徽章
	int userPredictGaokaoTime;// 距离高考
	int standard;// 全国平均
	double subjectStatus;// 学科状态
	double targetStatus;// 目标状态
	int targetScore;// 目标分数

	public Personal(JSONObject jo) throws JSONException {
		// getInt drops any fraction before the value is stored in the double, so a score of 87.6
		// becomes 87.0.
		score = jo.getInt("score");
		badges = Badge.fromJSONArray(jo.getJSONArray("badge"));

		JSONObject time = jo.getJSONObject("time");
		// An empty string maps to 0; any other value must parse as an integer, or Integer.valueOf
		// throws NumberFormatException. The same rule applies to standard.
		userPredictGaokaoTime = Integer.valueOf("".equals(time
				.getString("userPredictGaokaoTime")) ? "0" : time
				.getString("userPredictGaokaoTime"));
		standard = Integer.valueOf("".equals(time.getString("standard")) ? "0"
				: time.getString("standard"));

		JSONObject status = jo.getJSONObject("status");
		// The value is parsed as a float and then widened to double, so it keeps only float
		// precision; for example, "0.1" is stored as about 0.10000000149.
		subjectStatus = Float.valueOf(
				"".equals(status.getString("subjectStatus")) ? "0" : status
						.getString("subjectStatus")).floatValue();
		targetStatus = Float.valueOf(
				"".equals(status.getString("targetStatus")) ? "0" : status
						.getString("targetStatus")).floatValue();
		// Unlike the two status fields above, targetScore must be a whole number, so "85.5" would
		// throw NumberFormatException.
		targetScore = Integer.valueOf("".equals(status.getString("targetScore")) ? "0" : status.getString("targetScore"));
	}

	public Personal() {
		super();
	}

	public void setScore(double score) {
		this.score = score;
	}

	public void setBadges(List<Badge> badges) {
		this.badges = badges;
	}

	public void setUserPredictGaokaoTime(int userPredictGaokaoTime) {
		this.userPredictGaokaoTime = userPredictGaokaoTime;
	}

	public void setStandard(int standard) {
		this.standard = standard;
	}

	public void setSubjectStatus(double subjectStatus) {
		this.subjectStatus = subjectStatus;
	}

	public void setTargetStatus(double targetStatus) {
		this.targetStatus = targetStatus;
	}

	public void setTargetScore(int targetScore) {
		this.targetScore = targetScore;
	}

	public double getScore() {
		return score;
	}

	public List<Badge> getBadges() {
		return badges;
	}

	public int getUserPredictGaokaoTime() {
		return userPredictGaokaoTime;
	}

	public int getStandard() {
		return standard;
	}

	public double getSubjectStatus() {
		return subjectStatus;
	}

	public double getTargetStatus() {
		return targetStatus;
	}

	public int getTargetScore() {
		return targetScore;
	}

	@Override
	public String toString() {
		return "Personal [score=" + score + ", badges=" + badges
				+ ", userPredictGaokaoTime=" + userPredictGaokaoTime
				+ ", standard=" + standard + ", subjectStatus=" + subjectStatus
				+ ", targetStatus=" + targetStatus + ", targetScore="
				+ targetScore + "]";
	}

}
