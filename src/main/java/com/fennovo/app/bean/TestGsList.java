/*
 * Holds one entry of a JSON list keyed by formula_id and passes it between Android components as a
 * Parcelable. Each of the five fields is a String copied from the JSON key of the same name.
 * fromJSONArray maps each array element through fromJSONObject, and writeToParcel and the Parcel
 * constructor carry the fields in one shared order.
 */
package com.fennovo.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.fennovo.app.util.BeanCreator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestGsList implements Parcelable {
    String index;
    String formula_id;
    String subject_id;
    String content;
    String num_viewed;

    public String getNum_viewed() {
        return num_viewed;
    }

    public void setNum_viewed(String num_viewed) {
        this.num_viewed = num_viewed;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getSubject_id() {
        return subject_id;
    }

    public void setSubject_id(String subject_id) {
        this.subject_id = subject_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFormula_id() {
        return formula_id;
    }

    public void setFormula_id(String formula_id) {
        this.formula_id = formula_id;
    }

    /**
     * Returns one bean per element in array order; an empty array gives an empty list.
     */
    public static List<TestGsList> fromJSONArray(JSONArray jsonArray) {
        List<TestGsList> list = new ArrayList<TestGsList>();
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(fromJSONObject(jsonArray.optJSONObject(i)));
        }
        return list;
    }


    /**
     * optString gives "" for a missing key, so {"formula_id":"7"} yields formula_id "7" and the
     * other four fields "". A null jsonObject, from a non-object element, throws
     * NullPointerException.
     */
    private static TestGsList fromJSONObject(JSONObject jsonObject) {
        TestGsList bean = new TestGsList();
        bean.index = jsonObject.optString("index");
        bean.formula_id = jsonObject.optString("formula_id");
        bean.subject_id = jsonObject.optString("subject_id");
        bean.content = jsonObject.optString("content");
        bean.num_viewed = jsonObject.optString("num_viewed");
        return bean;
    }

    @Override
    public String toString() {
        // The text lists four fields; num_viewed is not included.
        return "TestDataBean [index=" + index + ", formula_id=" + formula_id + ", subject_id=" + subject_id
                + ", content=" + content + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order here fixes the read order in the Parcel constructor.
        dest.writeString(this.index);
        dest.writeString(this.formula_id);
        dest.writeString(this.subject_id);
        dest.writeString(this.content);
        dest.writeString(this.num_viewed);
    }

    public static Creator<TestGsList> CREATOR = new BeanCreator<TestGsList>(TestGsList.class);

    public TestGsList() {
    }

    /**
     * Reads back positionally in the order writeToParcel wrote; both must change together.
     */
    private TestGsList(Parcel in) {
        this.index = in.readString();
        this.formula_id = in.readString();
        this.subject_id = in.readString();
        this.content = in.readString();
        this.num_viewed = in.readString();
    }
}
