/*
 * Serializable record of one offline question, tied to a user, a subject and a key point, that
 * carries the question's type, id, right answer, a count, the given answer id, the key point name
 * and the content. All twelve instance fields are Strings, set either at once through the full
 * constructor or one by one through the setters.
 */
package com.fennovo.app.bean;

import java.io.Serializable;

public class WmOfflineBean  implements Serializable{
	/**
	 * Fixed stream version id; serialized copies only read back while it matches, so incompatible
	 * field changes need a new value.
	 */
	private static final long serialVersionUID = 8843406890008481975L;
	private String index;
	private String uid;
	private String subject;
	private String keypointid;
	private String questiontype;
	private String questionid;
	private String rightanswer;
	private String count;
	private String answerid;
	private String keypointname;
	private String content;
	/**
	 * Starts as "0" under the no-argument constructor; the full constructor overwrites it with
	 * whatever is passed, null included.
	 */
	private String did = "0";
	
	public WmOfflineBean(){}
	
	/**
	 * Arguments are assigned by position with no checks, so swapping two String arguments still
	 * compiles and silently mixes up the fields.
	 */
	public WmOfflineBean(String index, String uid, String subject,
			String keypointid, String questiontype, String questionid,
			String rightanswer, String count, String answerid,
			String keypointname, String content, String did) {
		super();
		this.index = index;
		this.uid = uid;
		this.subject = subject;
		this.keypointid = keypointid;
		this.questiontype = questiontype;
		this.questionid = questionid;
		this.rightanswer = rightanswer;
		this.count = count;
		this.answerid = answerid;
		this.keypointname = keypointname;
		this.content = content;
		this.did = did;
	}

	public String getRightanswer() {
		return rightanswer;
	}

	public void setRightanswer(String rightanswer) {
		this.rightanswer = rightanswer;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getAnswerid() {
		return answerid;
	}

	public void setAnswerid(String answerid) {
		this.answerid = answerid;
	}

	public String getKeypointname() {
		return keypointname;
	}

	public void setKeypointname(String keypointname) {
		this.keypointname = keypointname;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getSubject() {
		return subject;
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

	public String getQuestiontype() {
		return questiontype;
	}

	public void setQuestiontype(String questiontype) {
		this.questiontype = questiontype;
	}

	public String getQuestionid() {
		return questionid;
	}

	public void setQuestionid(String questionid) {
		this.questionid = questionid;
	}

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

}
