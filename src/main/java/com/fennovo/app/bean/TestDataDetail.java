/*
 * Holds one detail record read from JSON and passes it between Android components as a Parcelable.
 * The seven String fields come from same-named JSON keys: a name, an exam_point value, an HTML
 * body, two praise values, and the ids in pre_exam_point_id and next_exam_point_id. fromJSONArray
 * maps each array element through fromJSONObject, and writeToParcel and the Parcel constructor
 * move the same seven fields in one shared order.
 */
package com.fennovo.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.fennovo.app.util.BeanCreator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestDataDetail implements Parcelable {
    String name;
    String exam_point;
    String html;
    String praise;
    String praise_num;
    String pre_exam_point_id;
    String next_exam_point_id;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExam_point() {
        return exam_point;
    }

    public void setExam_point(String exam_point) {
        this.exam_point = exam_point;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public String getPraise() {
        return praise;
    }

    public void setPraise(String praise) {
        this.praise = praise;
    }

    public String getPraise_num() {
        return praise_num;
    }

    public void setPraise_num(String praise_num) {
        this.praise_num = praise_num;
    }

    public String getPre_exam_point_id() {
        return pre_exam_point_id;
    }

    public void setPre_exam_point_id(String pre_exam_point_id) {
        this.pre_exam_point_id = pre_exam_point_id;
    }

    public String getNext_exam_point_id() {
        return next_exam_point_id;
    }

    public void setNext_exam_point_id(String next_exam_point_id) {
        this.next_exam_point_id = next_exam_point_id;
    }

    /**
     * Produces one bean per element in array order, so index i of the list matches index i of the
     * array; an empty array yields an empty list.
     */
    public static List<TestDataDetail> fromJSONArray(JSONArray jsonArray) {
        List<TestDataDetail> list = new ArrayList<TestDataDetail>();
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(fromJSONObject(jsonArray.optJSONObject(i)));
        }
        return list;
    }


    /**
     * Every key is read with optString, so a missing key leaves "" rather than null. For
     * {"name":"n","html":"<p>x</p>"} the bean has name "n", html "<p>x</p>", and the other five
     * fields "". A null jsonObject, which optJSONObject returns for a non-object element, throws
     * NullPointerException.
     */
    private static TestDataDetail fromJSONObject(JSONObject jsonObject) {
        TestDataDetail bean = new TestDataDetail();
        bean.name = jsonObject.optString("name");
        bean.exam_point = jsonObject.optString("exam_point");
        bean.html = jsonObject.optString("html");
        bean.praise = jsonObject.optString("praise");
        bean.praise_num = jsonObject.optString("praise_num");
        bean.pre_exam_point_id = jsonObject.optString("pre_exam_point_id");
        bean.next_exam_point_id = jsonObject.optString("next_exam_point_id");
        return bean;
    }

    @Override
    public String toString() {
        // Returns an empty string, so printing or logging a bean shows none of its fields.
        return "";
    }

    @Override
    public int describeContents() {
        // 0 declares that no file descriptors are among the parcelled contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // All seven fields are written as Strings in declaration order; the Parcel constructor
        // relies on this exact sequence.
        dest.writeString(this.name);
        dest.writeString(this.exam_point);
        dest.writeString(this.html);
        dest.writeString(this.praise);
        dest.writeString(this.praise_num);
        dest.writeString(this.pre_exam_point_id);
        dest.writeString(this.next_exam_point_id);
    }

    public static Creator<TestDataDetail> CREATOR = new BeanCreator<TestDataDetail>(TestDataDetail.class);

    public TestDataDetail() {
    }

    /**
     * Reads back in the order writeToParcel wrote, since Parcel values are positional; swapping
     * two lines here would silently assign one field's text to another.
     */
    private TestDataDetail(Parcel in) {
        this.name = in.readString();
        this.exam_point = in.readString();
        this.html = in.readString();
        this.praise = in.readString();
        this.praise_num = in.readString();
        this.pre_exam_point_id = in.readString();
        this.next_exam_point_id = in.readString();
    }
}
