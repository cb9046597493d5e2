/*
 * Holds one entry of a JSON list and passes it between Android components as a Parcelable. Each of
 * the five fields is a String copied from the JSON key of the same name, so numeric values such as
 * num_viewed arrive as text. fromJSONArray builds beans through fromJSONObject, and writeToParcel
 * and the Parcel constructor carry the same five fields in the same order.
 */
package com.fennovo.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.fennovo.app.util.BeanCreator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestDataBean implements Parcelable {
    String index;
    String exam_point_id;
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

    public String getExam_point_id() {
        return exam_point_id;
    }

    public void setExam_point_id(String exam_point_id) {
        this.exam_point_id = exam_point_id;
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

    /**
     * Returns a new list with one bean per element, in array order; an empty array gives an empty
     * list. For [{"index":"1","content":"a"}] the list holds one bean with index "1", content "a",
     * and the other three fields "".
     */
    public static List<TestDataBean> fromJSONArray(JSONArray jsonArray) {
        List<TestDataBean> list = new ArrayList<TestDataBean>();
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(fromJSONObject(jsonArray.optJSONObject(i)));
        }
        return list;
    }


    /**
     * optString gives "" for a missing key. A non-object element makes optJSONObject return null,
     * and the first optString call then throws NullPointerException.
     */
    private static TestDataBean fromJSONObject(JSONObject jsonObject) {
        TestDataBean bean = new TestDataBean();
        bean.index = jsonObject.optString("index");
        bean.exam_point_id = jsonObject.optString("exam_point_id");
        bean.subject_id = jsonObject.optString("subject_id");
        bean.content = jsonObject.optString("content");
        bean.num_viewed = jsonObject.optString("num_viewed");
        return bean;
    }

    @Override
    public String toString() {
        return "TestDataBean [index=" + index + ", exam_point_id=" + exam_point_id + ", subject_id=" + subject_id
                + ", content=" + content + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes fields in a fixed order that the Parcel constructor reads back position by
        // position.
        dest.writeString(this.index);
        dest.writeString(this.exam_point_id);
        dest.writeString(this.subject_id);
        dest.writeString(this.content);
        dest.writeString(this.num_viewed);
    }

    public static Creator<TestDataBean> CREATOR = new BeanCreator<TestDataBean>(TestDataBean.class);

    public TestDataBean() {
    }

    private TestDataBean(Parcel in) {
        // The read order must match writeToParcel exactly, because a Parcel stores values without
        // keys; a new field needs a line in both places.
        this.index = in.readString();
        this.exam_point_id = in.readString();
        this.subject_id = in.readString();
        this.content = in.readString();
        this.num_viewed = in.readString();
    }
}
