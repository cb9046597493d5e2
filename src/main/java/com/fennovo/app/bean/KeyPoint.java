/*
 * Describes one knowledge point, builds it from JSON, copies it to and from parcels, and compares
 * points by numeric id. The JSON constructor supplies defaults for missing keys, and fromJson
 * turns an array into a list. The Parcel constructor reads the fields in the order writeToParcel
 * writes them. completeness is protected so that the Offline subclass can reset it after parsing.
 */
package com.fennovo.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.fennovo.app.util.BeanCreator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @category 知识点详情解析
 * 
 */
public class KeyPoint implements Parcelable {
	public static final Parcelable.Creator<KeyPoint> CREATOR = new BeanCreator<KeyPoint>(
			KeyPoint.class);

	private String desc;
	private String keyPointId;
	private String keyPointName;
	private String type;
	/**
	 * Protected rather than private, so subclasses read and assign it directly.
	 */
	protected int completeness;
	private String doTimes;
	private String lastDate;

	@Override
	public int describeContents() {
		return 0;
	}

	protected KeyPoint(Parcel in) {
		desc = in.readString();
		keyPointId = in.readString();
		keyPointName = in.readString();
		type = in.readString();
		completeness = in.readInt();
		doTimes = in.readString();
		lastDate = in.readString();
	}

	public KeyPoint(JSONObject jo) {
		// Defaults differ by key. A missing name or desc becomes an empty string, a missing
		// lastDate stays null, a missing type becomes "new", and a missing completeness becomes 0.
		keyPointId = jo.optString("keyPointId");
		keyPointName = jo.optString("keyPointName", "");
		lastDate = jo.optString("lastDate", null);
		type = jo.optString("type", "new");
		completeness = jo.optInt("completeness");
		doTimes = jo.optString("doTimes");
		desc = jo.optString("desc", "");
	}

	public KeyPoint() {
		super();
	}

	/**
	 * getJSONObject throws for an element that is not a JSON object; the exception is printed and
	 * that element is skipped, so the result can be shorter than the array.
	 */
	public static List<KeyPoint> fromJson(JSONArray ja) {
		List<KeyPoint> lists = new ArrayList<KeyPoint>();
		if (ja != null && ja.length() > 0) {
			for (int i = 0; i < ja.length(); i++) {
				try {
					lists.add(new KeyPoint(ja.getJSONObject(i)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return lists;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getKeyPointId() {
		return keyPointId;
	}

	public void setKeyPointId(String keyPointId) {
		this.keyPointId = keyPointId;
	}

	public String getKeyPointName() {
		return keyPointName;
	}

	public void setKeyPointName(String keyPointName) {
		this.keyPointName = keyPointName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getCompleteness() {
		return completeness;
	}

	public void setCompleteness(int completeness) {
		this.completeness = completeness;
	}

	public String getDoTimes() {
		return doTimes;
	}

	public void setDoTimes(String doTimes) {
		this.doTimes = doTimes;
	}

	public String getLastDate() {
		return lastDate;
	}

	public void setLastDate(String lastDate) {
		this.lastDate = lastDate;
	}

	public static synchronized Creator<KeyPoint> getCreator() {
		return CREATOR;
	}

	@Override
	public String toString() {
		return "KeyPoint [desc=" + desc + ", keyPointId=" + keyPointId
				+ ", keyPointName=" + keyPointName + ", type=" + type
				+ ", completeness=" + completeness + ", doTimes=" + doTimes
				+ ", lastDate=" + lastDate + "]";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields are written in the same order the Parcel constructor reads them, and Offline
		// appends its own fields after these.
		dest.writeString(desc);
		dest.writeString(keyPointId);
		dest.writeString(keyPointName);
		dest.writeString(type);
		dest.writeInt(completeness);
		dest.writeString(doTimes);
		dest.writeString(lastDate);
	}

	@Override
	public boolean equals(Object o) {
		// Ids are compared as integers, so "07" equals "7". An id that does not parse as an
		// integer makes Integer.valueOf throw NumberFormatException.
		return o != null && o instanceof KeyPoint && Integer.valueOf(keyPointId).equals(Integer.valueOf(((KeyPoint) o).getKeyPointId()));
	}

}
