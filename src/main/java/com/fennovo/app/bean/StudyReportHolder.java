/*
 * Carries one exam's study-report inputs, namely the achived flag, exam and key point ids, the
 * question JSON text and the exam answers, between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor use the same field order, with the boolean sent as 1 or
 * 0.
 */
package com.fennovo.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.fennovo.app.util.BeanCreator;

public class StudyReportHolder implements Parcelable{
	
	public static Parcelable.Creator<StudyReportHolder> CREATOR = new BeanCreator<StudyReportHolder>(StudyReportHolder.class);
	boolean achived;
	/** 考试id*/
	int examId;
	/** 考试的最小知识点id*/
	int keyPointId;
	/** 考试结构化的题的json串*/
	String questionJson;

	/** 考试的题答案*/
	ExamAnswer[] examAnswers;
	
	public boolean isAchived() {
		return achived;
	}
	public void setAchived(boolean achived) {
		this.achived = achived;
	}
	
	public int getExamId() {
		return examId;
	}
	public int getKeyPointId() {
		return keyPointId;
	}
	public String getQuestionJson() {
		return questionJson;
	}
	public ExamAnswer[] getExamAnswers() {
		return examAnswers;
	}
	public static Parcelable.Creator<StudyReportHolder> getCREATOR() {
		return CREATOR;
	}
	public StudyReportHolder(Parcel source) {
		super();
		this.achived = source.readInt() != 0;
		this.examId = source.readInt();
		this.keyPointId = source.readInt();
		this.questionJson = source.readString();
		// createTypedArray builds each element through ExamAnswer.CREATOR and returns null when
		// writeTypedArray was given a null array.
		this.examAnswers = source.createTypedArray(ExamAnswer.CREATOR);
	}
	public StudyReportHolder(boolean achived, int examId, int keyPointId,
			String questionJson, ExamAnswer[] examAnswers) {
		super();
		this.achived = achived;
		this.examId = examId;
		this.keyPointId = keyPointId;
		this.questionJson = questionJson;
		// The array is stored by reference, so later changes the caller makes to it show through
		// getExamAnswers.
		this.examAnswers = examAnswers;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(achived ? 1 : 0);
		dest.writeInt(examId);
		dest.writeInt(keyPointId);
		dest.writeString(questionJson);
		dest.writeTypedArray(examAnswers, flags);

	}

}
