/*
 * Holds one detail record read from JSON and passes it between Android components as a Parcelable.
 * The seven String fields come from same-named JSON keys: a name, an exam_point value, an HTML
 * body, two praise values, and the ids in pre_formula_id and next_formula_id. fromJSONArray turns
 * each array element into a bean through fromJSONObject, and writeToParcel and the Parcel
 * constructor share one field order.
 */
package com.fennovo.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.fennovo.app.util.BeanCreator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestGsDetail implements Parcelable {
    String name;
    String exam_point;
    String html;
    String praise;
    String praise_num;
    String pre_formula_id;
    String next_formula_id;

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

    public String getPre_formula_id() {
        return pre_formula_id;
    }

    public void setPre_formula_id(String pre_formula_id) {
        this.pre_formula_id = pre_formula_id;
    }

    public String getNext_formula_id() {
        return next_formula_id;
    }

    public void setNext_formula_id(String next_formula_id) {
        this.next_formula_id = next_formula_id;
    }

    /**
     * Builds one bean per element, keeping array order; an empty array gives an empty list.
     */
    public static List<TestGsDetail> fromJSONArray(JSONArray jsonArray) {
        List<TestGsDetail> list = new ArrayList<TestGsDetail>();
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(fromJSONObject(jsonArray.optJSONObject(i)));
        }
        return list;
    }


    /**
     * optString yields "" for a missing key, so a response without next_formula_id still produces
     * a bean with that field set to "". A null jsonObject, which optJSONObject returns for a
     * non-object element, throws NullPointerException.
     */
    private static TestGsDetail fromJSONObject(JSONObject jsonObject) {
        TestGsDetail bean = new TestGsDetail();
        bean.name = jsonObject.optString("name");
        bean.exam_point = jsonObject.optString("exam_point");
        bean.html = jsonObject.optString("html");
        bean.praise = jsonObject.optString("praise");
        bean.praise_num = jsonObject.optString("praise_num");
        bean.pre_formula_id = jsonObject.optString("pre_formula_id");
        bean.next_formula_id = jsonObject.optString("next_formula_id");
        return bean;
    }

    @Override
    public String toString() {
        // Returns an empty string, so printing a bean shows none of its fields.
        return "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the seven Strings in declaration order, which the Parcel constructor must follow.
        dest.writeString(this.name);
        dest.writeString(this.exam_point);
        dest.writeString(this.html);
        dest.writeString(this.praise);
        dest.writeString(this.praise_num);
        dest.writeString(this.pre_formula_id);
        dest.writeString(this.next_formula_id);
    }

    public static Creator<TestGsDetail> CREATOR = new BeanCreator<TestGsDetail>(TestGsDetail.class);

    public TestGsDetail() {
    }

    /**
     * Reads values back positionally in the order writeToParcel wrote them; adding or removing a
     * field means changing both methods together.
     */
    private TestGsDetail(Parcel in) {
        this.name = in.readString();
        this.exam_point = in.readString();
        this.html = in.readString();
        this.praise = in.readString();
        this.praise_num = in.readString();
        this.pre_formula_id = in.readString();
        this.next_formula_id = in.readString();
    }
}
