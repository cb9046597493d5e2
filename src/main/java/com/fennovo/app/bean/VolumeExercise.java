/*
 * Holds one exercise entry read from JSON and passes it between Android components as a
 * Parcelable. It mixes int fields (ids and topic counts) with String fields (name and answer
 * status). fromJSONArray fills four fields through fromJSONObject. writeToParcel and the Parcel
 * constructor carry all six fields, including the counts set only by setters, in one shared order
 * of int and String values.
 */
package com.fennovo.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.fennovo.app.util.BeanCreator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VolumeExercise implements Parcelable {
    int examId;
    String examName;
    String answerStatus;
    int examAnswerId;
    int totalTopic;
    int doTopic;

    public int getExamId() {
        return examId;
    }

    public void setExamId(int examId) {
        this.examId = examId;
    }

    public String getExamName() {
        return examName;
    }

    public void setExamName(String examName) {
        this.examName = examName;
    }

    public String getAnswerStatus() {
        return answerStatus;
    }

    public void setAnswerStatus(String answerStatus) {
        this.answerStatus = answerStatus;
    }

    public int getExamAnswerId() {
        return examAnswerId;
    }

    public void setExamAnswerId(int examAnswerId) {
        this.examAnswerId = examAnswerId;
    }

    public int getTotalTopic() {
        return totalTopic;
    }

    public void setTotalTopic(int totalTopic) {
        this.totalTopic = totalTopic;
    }

    public int getDoTopic() {
        return doTopic;
    }

    public void setDoTopic(int doTopic) {
        this.doTopic = doTopic;
    }

    /**
     * Returns one bean per element in array order; an empty array gives an empty list. A
     * non-object element makes optJSONObject return null, and fromJSONObject then throws
     * NullPointerException on its first optString call.
     */
    public static List<VolumeExercise> fromJSONArray(JSONArray jsonArray) {
        List<VolumeExercise> list = new ArrayList<VolumeExercise>();
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(fromJSONObject(jsonArray.optJSONObject(i)));
        }
        return list;
    }

    /**
     * Only four fields are read here. totalTopic and doTopic stay 0 until a setter assigns them.
     * optInt gives 0 for a missing or non-numeric key, and optString gives "".
     */
    private static VolumeExercise fromJSONObject(JSONObject jsonObject) {
        VolumeExercise bean = new VolumeExercise();
        bean.answerStatus = jsonObject.optString("answerStatus");
        bean.examAnswerId = jsonObject.optInt("examAnswerId");
        bean.examName = jsonObject.optString("examName");
        bean.examId = jsonObject.optInt("examId");
        return bean;
    }

    @Override
    public int describeContents() {
        // 0 declares that no file descriptors are among the parcelled contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Ints and Strings are interleaved, so the Parcel constructor must use readInt and
        // readString in exactly this sequence.
        dest.writeInt(this.examId);
        dest.writeString(this.examName);
        dest.writeString(this.answerStatus);
        dest.writeInt(this.examAnswerId);
        // The two counts are parcelled even though fromJSONObject never sets them, so values
        // assigned through setters survive the round trip.
        dest.writeInt(this.totalTopic);
        dest.writeInt(this.doTopic);
    }

    public static Creator<VolumeExercise> CREATOR = new BeanCreator<VolumeExercise>(VolumeExercise.class);

    public VolumeExercise() {
    }

    /**
     * Mirrors writeToParcel value by value; reading a String where an int was written would
     * misread every field that follows.
     */
    private VolumeExercise(Parcel in) {
        this.examId = in.readInt();
        this.examName = in.readString();
        this.answerStatus = in.readString();
        this.examAnswerId = in.readInt();
        this.totalTopic = in.readInt();
        this.doTopic = in.readInt();
    }

    @Override
    public String toString() {
        // For examId 3, examName "A" and the counts left at 0, the text reads "VolumeExercise
        // [examId=3, examName=A, ... totalTopic=0, doTopic=0]".
        return "VolumeExercise [examId=" + examId + ", examName=" + examName + ", answerStatus=" + answerStatus
                + ", examAnswerId=" + examAnswerId + ", totalTopic=" + totalTopic + ", doTopic=" + doTopic + "]";
    }
}
