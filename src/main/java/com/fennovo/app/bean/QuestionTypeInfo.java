/*
 * Extends the question-type bean with a score range and a question count, read from JSON or
 * restored from a Parcel. This class's fields are written after, and read after, the superclass's
 * own fields, so both sides of the Parcel stay aligned.
 */
package com.fennovo.app.bean;

import android.os.Parcel;

import com.fennovo.app.util.BeanCreator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionTypeInfo extends AbstractQuestionType{
	public static Creator<QuestionTypeInfo> CREATOR = new BeanCreator<QuestionTypeInfo>(QuestionTypeInfo.class);
	int[] scoreRange;
	int count;
	protected QuestionTypeInfo(JSONObject jo) {
		super(jo);
		// count defaults to 0 and scoreRange stays null when the JSON omits them; a present
		// scoreRange keeps its length, and non-numeric entries become 0.
		count = jo.optInt("count", 0);
		JSONArray ja = jo.optJSONArray("scoreRange");
		if (ja != null) {
			scoreRange = new int[ja.length()];
			for (int i=0; i<scoreRange.length; i++)
			{
				scoreRange[i] = ja.optInt(i);
			}
		}
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		super.writeToParcel(dest, flags);
		// -1 marks a null scoreRange; otherwise the length lets the reader size the array that
		// readIntArray fills.
		dest.writeInt(scoreRange == null ? -1 : scoreRange.length);
		if (scoreRange != null) {
			dest.writeIntArray(scoreRange);
		}
		dest.writeInt(count);
		
	}
	
	public QuestionTypeInfo(Parcel source) {
		super(source);
		int scoreLen = source.readInt();
		if (scoreLen != -1) {
			scoreRange = new int[scoreLen];
			source.readIntArray(scoreRange);
		}
		count = source.readInt();
		
	}
	public QuestionTypeInfo() {
		super();
	}
	public static List<QuestionTypeInfo> fromJSONArray(JSONArray ja)
	{
		List<QuestionTypeInfo> list = new ArrayList<QuestionTypeInfo>();
		if (ja != null && ja.length() > 0) {
			for (int i=0; i<ja.length(); i++)
			{
				JSONObject obj = ja.optJSONObject(i);
				list.add(new QuestionTypeInfo(obj));
			}
		}
		
		return list;
	}
	public int getCount() {
		return count;
	}
	
	public void setCount(int count) {
		this.count = count;
	}
	public int[] getScoreRange() {
		return scoreRange;
	}
	/**
	 * Stores the two bounds in ascending order, creating a two-element array if none exists:
	 * setScoreRange(80, 60) leaves [60, 80].
	 */
	public void setScoreRange(int rangeLo, int rangeHi) {
		if (scoreRange == null) {
			scoreRange = new int[2];
		}
		scoreRange[0] = rangeLo;
		scoreRange[1] = rangeHi;
		if(scoreRange[0] > scoreRange[1]){
			// XOR swap so that scoreRange[0] <= scoreRange[1]
			scoreRange[1] = scoreRange[0] ^ scoreRange[1];
			scoreRange[0] = scoreRange[0] ^ scoreRange[1];
			scoreRange[1] = scoreRange[0] ^ scoreRange[1];
		}
	}
	
}
