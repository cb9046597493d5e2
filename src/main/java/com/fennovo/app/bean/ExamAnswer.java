/*
 * Holds one student's answer to one question and moves it between JSON, Android parcels and the
 * rest of the app. An answer is built by the JSON constructor (alone or through fromJSONArray), by
 * the all-fields constructor, or from a parcel through CREATOR. writeToParcel and the Parcel
 * constructor must handle the same fields in the same order. The judges array is the only field
 * that may be left out of a parcel, so its length goes first and -1 marks a null array.
 */
package com.fennovo.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.fennovo.app.util.BeanCreator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @category 学生答案
 * 
 */
public class ExamAnswer implements Parcelable {
	public static final Parcelable.Creator<ExamAnswer> CREATOR = new BeanCreator<ExamAnswer>(
			ExamAnswer.class);

	@Override
	public int describeContents() {
		return 0;
	}

	protected ExamAnswer(Parcel in) {
		// The length is read first because readStringArray fills an array that already exists, so
		// the array must be sized before its contents are read. A value of -1 means writeToParcel
		// saw a null array and wrote no entries for it.
		int judgesLength = in.readInt();
		questionId = in.readString();
		rawAnswer = in.readString();
		if(judgesLength != -1){
			judges = new String[judgesLength];
			in.readStringArray(judges);
		}
		// Reading continues here in both cases, to match writeToParcel, which skips the array
		// entirely when it is null.
		openTimeStamp = in.readLong();
		answerTimeStamp = in.readLong();
		isFavorite = in.readString();
		isDidError = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order of these writes is a contract with the Parcel constructor, so adding or moving
		// a field means changing both.
		dest.writeInt(judges == null ? -1 : judges.length);
		dest.writeString(questionId);
		dest.writeString(rawAnswer);
		if(judges != null)
			dest.writeStringArray(judges);
		dest.writeLong(openTimeStamp);
		dest.writeLong(answerTimeStamp);
		dest.writeString(isFavorite);
		dest.writeString(isDidError);
	}

	public String getIsFavorite() {
		return isFavorite;
	}

	public void setIsFavorite(String isFavorite) {
		this.isFavorite = isFavorite;
	}

	public String getIsDidError() {
		return isDidError;
	}

	public void setIsDidError(String isDidError) {
		this.isDidError = isDidError;
	}

	/**
	 * @category 题目ID
	 */
	String questionId;

	/**
	 * @category 原始答案（未排序，与最初题目顺序相同）
	 */
	String rawAnswer;

	/**
	 * @category 学生给出的答案的判断结果数组，如果为true表示对应位置的答案正确，为false表示对应答案错误
	 */
	String[] judges;

	/**
	 * @category 打开题目的时间戳
	 */
	long openTimeStamp;
	/**
	 * @category 给出答案的时间戳
	 */
	long answerTimeStamp;

	/**
	 * @category 该题目是否标记为收藏（yes为标记为收藏，no为未标记为收藏）
	 */
	String isFavorite;
	/**
	 * @category 该题目是否标记为错题（yes为标记为错题，no为未标记为错题）
	 */
	String isDidError;

	public ExamAnswer() {
		super();
	}

	public ExamAnswer(String questionId, String rawAnswer, String[] judges,
			long openTimeStamp, long answerTimeStamp, String isFavorite,
			String isDidError) {
		this.questionId = questionId;
		this.rawAnswer = rawAnswer;
		this.judges = judges;
		this.openTimeStamp = openTimeStamp;
		this.answerTimeStamp = answerTimeStamp;
		this.isFavorite = isFavorite;
		this.isDidError = isDidError;
	}

	/**
	 * Returns an empty list, never null, for a null or empty array; otherwise it builds one answer
	 * per element, in array order.
	 */
	public static List<ExamAnswer> fromJSONArray(JSONArray ja) {
		List<ExamAnswer> list = new ArrayList<ExamAnswer>();
		if (ja != null && ja.length() > 0) {
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.optJSONObject(i);
				list.add(new ExamAnswer(jo));
			}
		}
		return list;
	}

	public ExamAnswer(JSONObject jo) {
		// For a missing key, optString gives an empty string and optLong gives 0, so absent fields
		// leave defaults instead of throwing.
		questionId = jo.optString("questionId");
		rawAnswer = jo.optString("rawAnswer");
		JSONArray judgesJA = jo.optJSONArray("judges");
		// judges stays null when the key is missing or is not an array. optString turns each entry
		// into its string form, so a JSON true becomes "true".
		if (judgesJA != null) {
			judges = new String[judgesJA.length()];
			for (int i = 0; i < judgesJA.length(); i++) {
				judges[i] = judgesJA.optString(i);
			}
		}
		openTimeStamp = jo.optLong("openTimeStamp");
		answerTimeStamp = jo.optLong("answerTimeStamp");
		isFavorite = jo.optString("isFavorite");
		isDidError = jo.optString("isDidError");
		toString();
	}

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public String getRawAnswer() {
		return rawAnswer;
	}

	public void setRawAnswer(String rawAnswer) {
		this.rawAnswer = rawAnswer;
	}

	public String[] getJudges() {
		return judges;
	}

	public void setJudges(String[] judges) {
		this.judges = judges;
	}

	public long getOpenTimeStamp() {
		return openTimeStamp;
	}

	public void setOpenTimeStamp(long openTimeStamp) {
		this.openTimeStamp = openTimeStamp;
	}

	public long getAnswerTimeStamp() {
		return answerTimeStamp;
	}

	public void setAnswerTimeStamp(long answerTimeStamp) {
		this.answerTimeStamp = answerTimeStamp;
	}

	@Override
	public String toString() {
		return "ExamAnswer [questionId=" + questionId + ", rawAnswer="
				+ rawAnswer + ", judges=" + Arrays.toString(judges)
				+ ", openTimeStamp=" + openTimeStamp + ", answerTimeStamp="
				+ answerTimeStamp + ", isFavorite=" + isFavorite
				+ ", isDidError=" + isDidError + "]";
	}

}
