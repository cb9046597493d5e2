/*
 * Base for question type entries that can be built from a JSON object or a Parcel and written back
 * to a Parcel. Both constructors fill the same two fields, and writeToParcel writes name and then
 * type, the order the Parcel constructor reads them back.
 */
package com.fennovo.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * Fields shared by the question type entries: the type's display name and its type key.
 * Subclasses write their own fields after these and read them back in the same order.
 */
public abstract class AbstractQuestionType implements Parcelable {
	String name;
	String type;

	public AbstractQuestionType() {
	}

	/**
	 * optString gives an empty string, not null, when a key is missing.
	 */
	protected AbstractQuestionType(JSONObject jo) {
		name = jo.optString("name");
		type = jo.optString("type");
	}

	protected AbstractQuestionType(Parcel source) {
		name = source.readString();
		type = source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(type);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}
}
