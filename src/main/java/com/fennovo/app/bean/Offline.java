/*
 * Extends KeyPoint with offline-download state: a download status, a stored question list and
 * study report, a click flag, a report flag and a total count. Parcels carry the KeyPoint fields
 * first, then downloadStatus, questionList and studyReport. offlineDate, totalCount, clicked and
 * studyReportStatus are not parceled, so they come back at their defaults. Building from JSON
 * resets progress to zero.
 */
package com.fennovo.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.fennovo.app.util.BeanCreator;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @category 离线下载知识点
 * 
 */
public class Offline extends KeyPoint implements Parcelable {
	/**
	 * Values for downloadStatus: 0 while downloading, 1 when the download is complete.
	 */
	public static int DOWNLOADING = 0;
	public static int DOWNLOAD_COMPLETE = 1;
	public static final Parcelable.Creator<Offline> CREATOR = new BeanCreator<Offline>(
			Offline.class);

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The parent's fields must be written first, because the Parcel constructor calls
		// super(in) before it reads these three.
		super.writeToParcel(dest, flags);
		dest.writeInt(downloadStatus);
		dest.writeString(questionList);
		dest.writeString(studyReport);
	}

	protected Offline(Parcel in) {
		super(in);
		downloadStatus = in.readInt();
		questionList = in.readString();
		studyReport = in.readString();
	}

	Date offlineDate;
	int totalCount;
	int downloadStatus;
	boolean clicked;
	String questionList;
	String studyReport;
	boolean studyReportStatus;

	/**
	 * A null or empty array gives an empty list, and elements that are not objects are printed and
	 * skipped.
	 */
	public static List<Offline> fromJSONArray(JSONArray ja) {
		List<Offline> list = new ArrayList<Offline>();
		if (ja != null && ja.length() != 0) {
			for (int i = 0; i < ja.length(); i++) {
				try {
					list.add(new Offline(ja.getJSONObject(i)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
		return list;
	}

	public Offline() {
		super();
	}

	/**
	 * Any completeness parsed from the JSON is overwritten with 0, and the status is set to
	 * DOWNLOADING's value. questionList and studyReport stay null until they are set.
	 */
	public Offline(JSONObject jo) {
		super(jo);
		downloadStatus = 0;
		completeness = 0;
	}

	public String getQuestionList() {
		return questionList;
	}

	public void setQuestionList(String questionList) {
		this.questionList = questionList;
	}

	public String getStudyReport() {
		return studyReport;
	}

	public void setStudyReport(String studyReport) {
		this.studyReport = studyReport;
	}

	public int getDownloadStatus() {
		return downloadStatus;
	}

	public void setDownloadStatus(int downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	public boolean isStudyReportStatus() {
		return studyReportStatus;
	}

	public void setStudyReportStatus(boolean studyReportStatus) {
		this.studyReportStatus = studyReportStatus;
	}

	public void setTotalCount(int length) {
		totalCount = length;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public boolean isClicked() {
		return clicked;
	}

	public void setClicked(boolean clicked) {
		this.clicked = clicked;
	}

	@Override
	public int describeContents() {
		return 0;
	}

}
