/*
 * Serializable record of one offline answer: who answered, in which subject and key point, which
 * question and answer, the answer given, whether it was correct, and when it began and ended.
 * Every field is a string, the correctness flag and both times included, so their formats are set
 * by whoever fills them. uid, subject and questiontype have setters but no getters in this class.
 */
package com.fennovo.app.bean;

import java.io.Serializable;

/**
 * One answer given offline, stored with Gson in the key point's answer file until the report is
 * requested.
 */
public class WmOfflineAnswers implements Serializable {
	/**
	 * An explicit id keeps Java serialization from computing one from the class shape, which would
	 * change whenever a member changed.
	 */
	private static final long serialVersionUID = 1L;
	private String uid;
	private String subject;
	private String keypointid;
	private String answerid;
	private String questionid;
	private String questiontype;
	private String useranswer;
	private String iscorrect;
	private String begintime;
	private String endtime;

	public WmOfflineAnswers() {
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getKeypointid() {
		return keypointid;
	}

	public void setKeypointid(String keypointid) {
		this.keypointid = keypointid;
	}

	public String getAnswerid() {
		return answerid;
	}

	public void setAnswerid(String answerid) {
		this.answerid = answerid;
	}

	public String getQuestionid() {
		return questionid;
	}

	public void setQuestionid(String questionid) {
		this.questionid = questionid;
	}

	public void setQuestiontype(String questiontype) {
		this.questiontype = questiontype;
	}

	public String getUseranswer() {
		return useranswer;
	}

	public void setUseranswer(String useranswer) {
		this.useranswer = useranswer;
	}

	public String getIscorrect() {
		return iscorrect;
	}

	public void setIscorrect(String iscorrect) {
		this.iscorrect = iscorrect;
	}

	public String getBegintime() {
		return begintime;
	}

	public void setBegintime(String begintime) {
		this.begintime = begintime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}
}
