/*
 * Serializable holder for one answer: the question id, the raw answer text, a correctness flag and
 * start and end times, all kept as Strings.
 */
package com.fennovo.app.bean;

import java.io.Serializable;

public class WmOfflinePostAnswers  implements Serializable{
	/**
	 * Version id that is checked on deserialization; stored copies stop loading if it no longer
	 * matches.
	 */
	private static final long serialVersionUID = 8843406890008481975L;
	private String question_id;
	private String raw_answer;
	private String is_correct;
	private String start_time;
	private String end_time;
	
	public WmOfflinePostAnswers(){}
	
	/**
	 * Assigns each argument as given; the no-argument form leaves every field null until its
	 * setter is called.
	 */
	public WmOfflinePostAnswers(String question_id, String raw_answer,
			String is_correct, String start_time, String end_time) {
		super();
		this.question_id = question_id;
		this.raw_answer = raw_answer;
		this.is_correct = is_correct;
		this.start_time = start_time;
		this.end_time = end_time;
	}
	public String getQuestion_id() {
		return question_id;
	}
	public void setQuestion_id(String question_id) {
		this.question_id = question_id;
	}
	public String getRaw_answer() {
		return raw_answer;
	}
	public void setRaw_answer(String raw_answer) {
		this.raw_answer = raw_answer;
	}
	public String getIs_correct() {
		return is_correct;
	}
	public void setIs_correct(String is_correct) {
		this.is_correct = is_correct;
	}
	public String getStart_time() {
		return start_time;
	}
	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}
	public String getEnd_time() {
		return end_time;
	}
	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

}
