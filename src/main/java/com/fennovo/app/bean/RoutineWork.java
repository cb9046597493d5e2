/*
 * Holds one routine homework item: key-point practice statistics, per-type question info and a few
 * local display flags, built from JSON or passed through a Parcel. The JSON constructor turns
 * ratios into percentages and picks a teacher string from the subject, while nested
 * QuestionTypeInfo beans come from QuestionTypeInfo.fromJSONArray. writeToParcel and the Parcel
 * constructor share one field order, with a 0/1 marker before each optional Date.
 */
package com.fennovo.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.fennovo.app.util.BeanCreator;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * @Title:  	RoutineWork.java   
 * @Description: 常规作业list的实体
 */
public class RoutineWork implements Parcelable {
	public static Parcelable.Creator<RoutineWork> CREATOR = new BeanCreator<RoutineWork>(RoutineWork.class);
	int examAnswerId;
	int subjectId;
	String subjectName;
	String teacher;
	String keyPointName;
	int keyPointExerciseTotalCount;
	int keyPointExerciseFailedCount;
	int keyPointPresenceCount;
	int keyPointPresenceRatio;
	List<QuestionTypeInfo> questionTypeInfo;
	double keyPointCapacity;
	int keyPointTotalScore;
	int targetScore;//目标成绩
	double targetCapacity;//掌握度的目标百分比
	/**
	 * Neither constructor from JSON reads the archive date; it is set only through setArchiveDate
	 * or a Parcel.
	 */
	Date archive;
	int questionCount;
	/**本地字段，标记是否查看*/
	boolean clicked;
	/**本地字段，标记下次推荐时间*/
	Date nextRecommend;
	/**是否在首页展示标识*/
	boolean display;
	public int getTargetScore() {
		return targetScore;
	}

	public void setTargetScore(int targetScore) {
		this.targetScore = targetScore;
	}

	public double getTargetCapacity() {
		return targetCapacity;
	}

	public void setTargetCapacity(double targetCapacity) {
		this.targetCapacity = targetCapacity;
	}
	
	public int getKeyPointTotalScore() {
		return keyPointTotalScore;
	}

	public void setKeyPointTotalScore(int keyPointTotalScore) {
		this.keyPointTotalScore = keyPointTotalScore;
	}


	public Date getArchiveDate() {
		return archive;
	}

	public void setArchiveDate(Date archive) {
		this.archive = archive;
	}

	/**
	 * Fields are filled only when examAnswerId is non-zero; a record without it, or with 0, leaves
	 * every field at its default, including a null subjectName and teacher.
	 */
	public RoutineWork(JSONObject jo) {
		examAnswerId = jo.optInt("examAnswerId",0);
		if(examAnswerId != 0){
			subjectId = jo.optInt("subjectId",0);
			subjectName = jo.optString("subjectName");
			// The checks run in order: subject id 27, or a name with both 数学 and 理, gets the first
			// teacher string even if the name also has 文; id 28, or 数学 with 文, gets the second;
			// anything else falls back to the first.
			if(subjectId == 27 || (subjectName.contains("数学") && subjectName.contains("理"))){
				teacher = "林";
			}else if(subjectId == 28 || (subjectName.contains("数学") && subjectName.contains("文"))){
				teacher = "周";
			}else{
				teacher = "林";
			}
			keyPointName = jo.optString("keyPointName");
			keyPointExerciseTotalCount = jo.optInt("keyPointExerciseTotalCount",0);
			keyPointExerciseFailedCount = jo.optInt("keyPointExerciseFailedCount",0);
			keyPointPresenceCount = jo.optInt("keyPointPresenceCount",0);
			// Fraction to whole percent with truncation: 0.456 becomes 45.
			keyPointPresenceRatio = (int) (jo.optDouble("keyPointPresenceRatio",0)*100);
			//掌握度
			keyPointCapacity = jo.optDouble("keyPointCapacity",0)*100;
			questionCount = jo.optInt("questionCount",0);
			questionTypeInfo = QuestionTypeInfo.fromJSONArray(jo.optJSONArray("questionTypeInfo"));
			targetScore = jo.optInt("targetScore");
			// targetCapacity reads the keyPointTargetStatus key; optDouble without a default gives
			// NaN when the key is missing, and NaN times 100 stays NaN.
			targetCapacity = jo.optDouble("keyPointTargetStatus") *100;
			keyPointTotalScore = jo.optInt("keyPointTotalScore");
		}
	}
	

	/**
	 * The order here must match the Parcel constructor exactly; the display flag is not written,
	 * so a copy rebuilt from a Parcel has display false.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(examAnswerId);
		parcel.writeString(keyPointName);
		parcel.writeInt(keyPointExerciseTotalCount);
		parcel.writeInt(keyPointExerciseFailedCount);
		parcel.writeInt(keyPointPresenceCount);
		parcel.writeInt(keyPointPresenceRatio);
		parcel.writeList(questionTypeInfo);
		parcel.writeDouble(keyPointCapacity);
		parcel.writeInt(questionCount);
		parcel.writeInt(clicked ? 1 : 0);
		// A 1 or 0 flag tells the reader whether a serialized Date follows.
		parcel.writeInt(nextRecommend == null ? 0 : 1);
		if(nextRecommend != null){
			parcel.writeSerializable(nextRecommend);
		}
		parcel.writeInt(archive == null ? 0 : 1);
		if(archive != null){
			parcel.writeSerializable(archive);
		}
		parcel.writeInt(subjectId);
		parcel.writeString(subjectName);
		parcel.writeString(teacher);
		parcel.writeInt(targetScore);
		parcel.writeDouble(targetCapacity);
		parcel.writeInt(keyPointTotalScore);
		
	}
	
	/**
	 * Reads fields back in writeToParcel's order; questionTypeInfo is always a fresh list here,
	 * filled by readList with QuestionTypeInfo's class loader so its elements can be recreated.
	 */
	protected RoutineWork(Parcel parcel) {
		examAnswerId = parcel.readInt();
		keyPointName = parcel.readString();
		keyPointExerciseTotalCount = parcel.readInt();
		keyPointExerciseFailedCount = parcel.readInt();
		keyPointPresenceCount = parcel.readInt();
		keyPointPresenceRatio = parcel.readInt();
		questionTypeInfo = new ArrayList<QuestionTypeInfo>();
		parcel.readList(questionTypeInfo,QuestionTypeInfo.class.getClassLoader());
		keyPointCapacity = parcel.readDouble();
		questionCount = parcel.readInt();
		// clicked is true only for the value 1, matching the 1 or 0 written for it.
		clicked = parcel.readInt() == 1;
		if(parcel.readInt() ==1 ){
			nextRecommend = (Date) parcel.readSerializable();
		}
		if(parcel.readInt() ==1 ){
			archive = (Date) parcel.readSerializable();
		}
		subjectId = parcel.readInt();
		subjectName = parcel.readString();
		teacher = parcel.readString();
		targetScore = parcel.readInt();
		targetCapacity = parcel.readDouble();
		keyPointTotalScore = parcel.readInt();
	}
	/**
	 * Leaves every field at its default: zero numbers, null strings, list and dates, and false
	 * flags.
	 */
	public RoutineWork() {
	}

	public boolean isClicked() {
		return clicked;
	}
	public void setClicked(boolean clicked) {
		this.clicked = clicked;
	}
	public Date getNextRecommend() {
		return nextRecommend;
	}
	public void setNextRecommend(Date nextRecommend) {
		this.nextRecommend = nextRecommend;
	}
	public int describeContents() {
		return 0;
	}
	
	public int getExamAnswerId() {
		return examAnswerId;
	}
	public void setExamAnswerId(int examAnswerId) {
		this.examAnswerId = examAnswerId;
	}
	public String getKeyPointName() {
		return keyPointName;
	}
	public void setKeyPointName(String keyPointName) {
		this.keyPointName = keyPointName;
	}
	public int getKeyPointExerciseTotalCount() {
		return keyPointExerciseTotalCount;
	}
	public void setKeyPointExerciseTotalCount(int keyPointExerciseTotalCount) {
		this.keyPointExerciseTotalCount = keyPointExerciseTotalCount;
	}
	public int getKeyPointExerciseFailedCount() {
		return keyPointExerciseFailedCount;
	}
	public void setKeyPointExerciseFailedCount(int keyPointExerciseFailedCount) {
		this.keyPointExerciseFailedCount = keyPointExerciseFailedCount;
	}
	public int getKeyPointPresenceCount() {
		return keyPointPresenceCount;
	}
	public void setKeyPointPresenceCount(int keyPointPresenceCount) {
		this.keyPointPresenceCount = keyPointPresenceCount;
	}
	public int getKeyPointPresenceRatio() {
		return keyPointPresenceRatio;
	}
	public void setKeyPointPresenceRatio(int keyPointPresenceRatio) {
		this.keyPointPresenceRatio = keyPointPresenceRatio;
	}
	/**
	 * @return the questionTypeInfo
	 */
	public List<QuestionTypeInfo> getQuestionTypeInfo() {
		return questionTypeInfo;
	}
	/**
	 * @param questionTypeInfo the questionTypeInfo to set
	 */
	public void setQuestionTypeInfo(List<QuestionTypeInfo> questionTypeInfo) {
		this.questionTypeInfo = questionTypeInfo;
	}
	public double getKeyPointCapacity() {
		return keyPointCapacity;
	}
	public void setKeyPointCapacity(double keyPointCapacity) {
		this.keyPointCapacity = keyPointCapacity;
	}

	public int getQuestionCount() {
		return questionCount;
	}
	public void setQuestionCount(int questionCount) {
		this.questionCount = questionCount;
	}
	public int getSubjectId() {
		return subjectId;
	}
	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}
	public String getSubjectName() {
		return subjectName;
	}
	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public String getTeacher() {
		return teacher;
	}

	public void setTeacher(String teacher) {
		this.teacher = teacher;
	}
	
	public boolean isDisplay() {
		return display;
	}

	public void setDisplay(boolean display) {
		this.display = display;
	}

}
