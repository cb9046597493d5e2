/*
 * Holds one exercise question and moves it between the app's JSON data and Android Parcels. The
 * JSON constructor normalizes the raw record: key points become an array, options a key-sorted
 * map, and the correctAnswer structure one string whose shape depends on the question type.
 * writeToParcel and the Parcel constructor must write and read the same fields in the same order,
 * with -1 counts standing for null collections. fromJSONArray builds lists of these beans, and the
 * two count helpers tally notes over such a list.
 */
package com.fennovo.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.fennovo.app.util.BeanCreator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description:用作详情的Bean
 */
public class Question implements Parcelable{
	
	public static Parcelable.Creator<Question> CREATOR = new BeanCreator<Question>(Question.class);
	String id;
	String type;
	String title;
	Map<String,String> options;
	String[] keyPoints;
	String analysis;
	String paperName;
	String score;
	String difficulty;
	String correctAnswer;
	int correctAnswerLen;//部分题的答案长度大于1，特做此处理
	String isFavorite;
	String isDidError;
	/**
	 * 对错误题的处理情况的说明.
	 */
	String doErrorInfo;
	/**题的操作类型。收藏或出错.*/
	String note_type;
	/**题的提示*/
	String hint;
	
	
	@Override
	public String toString() {
		return "Question [id=" + id + ", type=" + type + ", title=" + title
				+ ", options=" + options + ", keyPoints="
				+ Arrays.toString(keyPoints) + ", analysis=" + analysis
				+ ", paperName=" + paperName + ", score=" + score
				+ ", difficulty=" + difficulty + ", correctAnswer="
				+ correctAnswer + ", correctAnswerLen=" + correctAnswerLen
				+ ", isFavorite=" + isFavorite + ", isDidError=" + isDidError
				+ ", hint=" + hint + "]";
	}
	
	/**
	 * Counts entries in list whose note_type is is_error; this instance's own fields play no part,
	 * and a null note_type never matches because equals is called on the literal. The list must be
	 * non-null. Example: notes is_error, is_favorite, is_error give 2.
	 */
	public int getErrQuestionCount(List<Question> list){
		int count=0;
		for (int i = 0; i < list.size(); i++) {
			Question question=list.get(i);
			if("is_error".equals(question.getNote_type()))
		        count++;
		}
		return count;
	}
	/**
	 * Same tally as getErrQuestionCount, matching note_type is_favorite instead.
	 */
	public int getFavQuestionCount(List<Question> list){
		int count=0;
		for (int i = 0; i < list.size(); i++) {
			Question question=list.get(i);
			if("is_favorite".equals(question.getNote_type()))
		        count++;
		}
		return count;
	}
	public String getDoErrorInfo() {
		return doErrorInfo;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * This field order is the wire format; the Parcel constructor reads back the exact same
	 * sequence, so a new field must go in at the same position in both.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		dest.writeString(note_type);
		dest.writeString(id);
		dest.writeString(type);
		dest.writeString(title);
		dest.writeString(hint);
		// A -1 count marks a null map so the reader can tell null from empty; the reader uses a
		// real count only as the HashMap's initial capacity.
		dest.writeInt(options == null ? -1 : options.size());
		if (options != null)
			dest.writeMap(options);
		
		// Same -1 convention; here the reader needs the count to size the array that
		// readStringArray fills.
		dest.writeInt(keyPoints == null ? -1 : keyPoints.length);
		if (keyPoints != null)
			dest.writeStringArray(keyPoints);
		dest.writeString(analysis);
		dest.writeString(paperName);
		dest.writeString(score);
		dest.writeString(difficulty);
		dest.writeString(correctAnswer);
		dest.writeInt(correctAnswerLen);
		dest.writeString(isFavorite);
		dest.writeString(isDidError);
		dest.writeString(doErrorInfo);
		
	}

	public Question(Parcel source) {
		
		note_type = source.readString();
		id = source.readString();
		type = source.readString();
		title = source.readString();
		hint = source.readString();
		// note 向于JSONOBject的map化序列，就是元素k\v都是String类型
		int optionLen = source.readInt();
		if (optionLen != -1) {
			// Options restored from a Parcel live in a HashMap, so unlike the TreeMap built from
			// JSON their iteration order is not sorted by key.
			options = new HashMap<String, String>(optionLen);
			source.readMap(options, Map.class.getClassLoader());
		}
		int keysLen = source.readInt();
		if (keysLen != -1) {
			keyPoints = new String[keysLen];
			source.readStringArray(keyPoints);
		}
		analysis = source.readString();
		paperName = source.readString();
		score = source.readString();
		difficulty = source.readString();
		correctAnswer = source.readString();
		correctAnswerLen = source.readInt();
		isFavorite = source.readString();
		isDidError = source.readString();
		doErrorInfo = source.readString();
		
	}
	public int getCorrectAnswerLen() {
		return correctAnswerLen;
	}
	public String getIsFavorite() {
		return isFavorite;
	}
	public String getIsDidError() {
		return isDidError;
	}
	public String getCorrectAnswer() {
		return correctAnswer;
	}
	/**
	 * One Question per element, in order; a null or empty array gives an empty list, not null.
	 */
	public static List<Question> fromJSONArray(JSONArray ja)
	{
		List<Question> list = new ArrayList<Question>();
		if (ja != null && ja.length() > 0) {
			for (int i=0; i<ja.length(); i++)
			{
				JSONObject obj = ja.optJSONObject(i);
				list.add(new Question(obj));
			}
		}
		
		return list;
	}
	public static String convertToHTML(JSONArray jaQuestions,String typeName){
		return null;
	}
	
	
	public String getId() {
		return id;
	}
	public String getType() {
		return type;
	}
	public String getTitle() {
		return title;
	}
	
	public Map<String, String> getOptions() {
		return options;
	}
	public String[] getKeyPoints() {
		return keyPoints;
	}
	public String getAnalysis() {
		return analysis;
	}
	public String getPapername() {
		return paperName;
	}
	public String getScore() {
		return score;
	}
	public String getDifficulty() {
		return difficulty;
	}
	public String getNote_type() {
		return note_type;
	}
	public String getHint() {
		return hint;
	}
	public void setHint(String hint) {
		this.hint = hint;
	}

	/**
	 * All reads use opt* calls so absent keys do not throw; keyPoints and options stay null when
	 * the JSON has none or an empty one.
	 */
	public Question(JSONObject jo) {
		JSONArray jaKeyPoints = jo.optJSONArray("keyPoints");
		if(jaKeyPoints != null && jaKeyPoints.length() != 0) {
			keyPoints = new String[jaKeyPoints.length()];
			for (int i=0;i < jaKeyPoints.length();i++){
				keyPoints[i] = jaKeyPoints.optString(i);
			}
		}

		note_type = jo.optString("note_type");
		id = jo.optString("id");
		type = jo.optString("type");
		title = jo.optString("title");
		hint = jo.optString("hint");
		JSONObject joMap = jo.optJSONObject("options");
		if(joMap != null && joMap.length() != 0) {
			// TreeMap keeps option keys sorted: keys B, A, C in the JSON iterate as A, B, C.
			options = new TreeMap<String, String>();
			Iterator<String> it = joMap.keys();
			while(it.hasNext()){
				String tmp = it.next();
				options.put(tmp, joMap.optString(tmp));
			}
		}
		// For choice types, the answer is the "data" of the first object in the first inner array.
		// Types not listed leave correctAnswer null and correctAnswerLen 0. Without a correct answer
		// in the data, the gap and solve types show one blank answer for the user to mark, and the
		// choice types keep correctAnswer null.
		JSONArray jaAnswers = jo.optJSONArray("correctAnswer");
		if(jaAnswers == null || jaAnswers.optJSONArray(0) == null) {
			if("GapFillQuestionDoc".equals(type)||"NonChoiceQuestionDoc".equals(type)||"SolveQuestionDoc".equals(type)) {
				correctAnswer = "[]";
				correctAnswerLen = 1;
			}
		}else if("StructChoiceQuestionDoc".equals(type)) {
			correctAnswer = jo.optJSONArray("correctAnswer").optJSONArray(0).optJSONObject(0).optString("data");
		}else if("MultiChoiceQuestionDoc".equals(type)){
			correctAnswer = jo.optJSONArray("correctAnswer").optJSONArray(0).optJSONObject(0).optString("data");
		}else if("GapFillQuestionDoc".equals(type)||"NonChoiceQuestionDoc".equals(type)) {
			correctAnswer = jo.optJSONArray("correctAnswer").optJSONArray(0).toString();
			correctAnswerLen = 1;
		}else if("SolveQuestionDoc".equals(type)) {
			JSONArray jaCorrectAnswer = jo.optJSONArray("correctAnswer");
			// correctAnswerLen is the number of inner arrays; exactly one means that array's text
			// is kept as it is.
			correctAnswerLen = jaCorrectAnswer.length();
			if(correctAnswerLen==1){
				correctAnswer = jo.optJSONArray("correctAnswer").optJSONArray(0).toString();
			}else {
				// Builds one JSON array string from the inner arrays at index 1 onward, each
				// preceded by a text element with its index and stripped of its own brackets:
				// [[x],[y],[z]] becomes
				// [{"type":"text","data":"答案1:"},y,{"type":"text","data":"答案2:"},z].
				StringBuffer sb=new StringBuffer();
				sb.append("[");
				for (int i = 1; i < jo.optJSONArray("correctAnswer").length(); i++) {
					String str=jaCorrectAnswer.optJSONArray(i).toString();
					// The comma goes before every item after the first, and each label carries its
					// own trailing comma, so items stay comma-separated.
					if(i!=1){
						sb.append(",");
					}
					sb.append("{\"type\":\"text\",\"data\":\"答案"+i+":\"},");
					sb.append(str.substring(1, str.length()-1));
				}
				sb.append("]");
				correctAnswer = sb.toString();
			}
		}
		analysis = jo.optString("analysis");
		paperName = jo.optString("paperName");
		score = jo.optString("score");
		difficulty = jo.optString("difficulty");
		isFavorite = jo.optString("isFavorite");
		isDidError = jo.optString("isDidError");
		doErrorInfo = jo.optString("doErrorInfo");
	}


}
