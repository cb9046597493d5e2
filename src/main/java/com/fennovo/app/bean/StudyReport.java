/*
 * Parses a self-practice report from JSON into plain fields plus nested badge, question-type and
 * multi-key-point lists. It is not Parcelable and its only constructor takes a JSONObject. The
 * lucky card id comes from a second JSON parse of the luckyCardInfo string.
 */
package com.fennovo.app.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Title:  	StudyReport.java   
 * @Description: 自主练习作业详情的实体内容
 */
public class StudyReport {
	String nowScore;
	String chapterKeyPointId;
	String isFirstExercise;
	String keyPointStatus;//掌握度状态
	String targetStatus;
	String hasLuckyCard;
	String luckyCardInfo;//从该json中取出id
	String id;
	
	List<Badge> badge;
	/** 题型命中次数*/
	List<QuestionType> questionTypeTimes;
	
	/** map，如下
	 * index：第几个
	 * questionId：题的id
	 * isCorrect：是否做对
	 */
	List<Map<String, String>> answerInfo;
	boolean hasMultiKeyPoint;
	List<VolumeKeyPoint> multiKeyPointInfos;
	
	
	public String getChapterKeyPointId() {
		return chapterKeyPointId;
	}
	/**
	 * Scalar fields are kept as the strings optString returns, even values that look numeric or
	 * boolean.
	 */
	public StudyReport(JSONObject jo) {
		nowScore = jo.optString("nowScore");
		chapterKeyPointId = jo.optString("chapterKeyPointId");
		isFirstExercise = jo.optString("isFirstExercise");
		keyPointStatus = jo.optString("keyPointStatus");
		targetStatus = jo.optString("targetStatus");
		hasLuckyCard = jo.optString("hasLuckyCard");
		luckyCardInfo = jo.optString("luckyCardInfo");
		// luckyCardInfo holds JSON as text, and its ID key becomes id; when the text does not
		// parse as a JSON object the exception is caught and printed, and id stays null.
		try {
			JSONObject joo = new JSONObject(luckyCardInfo);
			if (joo != null && !joo.equals("")) {
				id = joo.optString("ID");
			}
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		badge = Badge.fromJSONArray(jo.optJSONArray("badge"));
		// The JSON key is questionTypeTime, singular, while the field is questionTypeTimes.
		questionTypeTimes = QuestionType.fromJSONArray(jo.optJSONArray("questionTypeTime"));
		// True only when the value reads as the string 1: a JSON 1 or "1" gives true, while true
		// or 2 gives false.
		hasMultiKeyPoint = "1".equals(jo.optString("hasMultiKeyPoint"));
		multiKeyPointInfos = VolumeKeyPoint.fromJSONArray(jo.optJSONArray("multiKeyPointInfo"));
		JSONArray answerInfoJA = jo.optJSONArray("answerInfo");
		answerInfo = new ArrayList<Map<String,String>>();
		// Each answerInfo element becomes a map with exactly the keys index, questionId and
		// isCorrect, values kept as strings, in the array's order.
		for(int i=0; i< answerInfoJA.length(); i++){
			Map<String, String> map = new HashMap<String, String>();
			JSONObject info = answerInfoJA.optJSONObject(i);
			map.put("index", info.optString("index"));
			map.put("questionId", info.optString("questionId"));
			map.put("isCorrect", info.optString("isCorrect"));
			answerInfo.add(map);
		}
		
	}
	/**
	 * A null or empty array gives an empty list; otherwise one report per element, in order.
	 */
	public static List<StudyReport> fromJSONArray(JSONArray ja)
	{
		List<StudyReport> list = new ArrayList<StudyReport>();
		if (ja != null && ja.length() > 0) {
			for (int i=0; i<ja.length(); i++)
			{
				JSONObject obj = ja.optJSONObject(i);
				list.add(new StudyReport(obj));
			}
		}
		
		return list;
	}
	public String getNowScore() {
		return nowScore;
	}
	public String getIsFirstExercise() {
		return isFirstExercise;
	}
	public List<Badge> getBadge() {
		return badge;
	}
	public String getKeyPointStatus() {
		return keyPointStatus;
	}
	public String getTargetStatus() {
		return targetStatus;
	}
	public List<QuestionType> getQuestionTypeTimes() {
		return questionTypeTimes;
	}
	public List<Map<String, String>> getAnswerInfo() {
		return answerInfo;
	}
	public boolean isHasMultiKeyPoint() {
		return hasMultiKeyPoint;
	}
	public List<VolumeKeyPoint> getMultiKeyPointInfos() {
		return multiKeyPointInfos;
	}
	public String getHasLuckyCard() {
		return hasLuckyCard;
	}
	public void setHasLuckyCard(String hasLuckyCard) {
		this.hasLuckyCard = hasLuckyCard;
	}
	public String getLuckyCardInfo() {
		return luckyCardInfo;
	}
	public void setLuckyCardInfo(String luckyCardInfo) {
		this.luckyCardInfo = luckyCardInfo;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	@Override
	public String toString() {
		return "StudyReport [nowScore=" + nowScore + ", chapterKeyPointId="
				+ chapterKeyPointId + ", isFirstExercise=" + isFirstExercise
				+ ", badge=" + badge + ", keyPointStatus=" + keyPointStatus
				+ ", targetStatus=" + targetStatus + ", questionTypeTimes="
				+ questionTypeTimes + ", answerInfo=" + answerInfo
				+ ", hasMultiKeyPoint=" + hasMultiKeyPoint
				+ ", multiKeyPointInfos=" + multiKeyPointInfos + "]";
	}

	
}
