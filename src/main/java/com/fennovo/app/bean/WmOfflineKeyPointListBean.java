/*
 * Serializable entry of the offline key point list, holding its index, key point id and name,
 * progress state and position. Every field but position is a string, so state is compared as text.
 * position is an int that starts at 0 in a new instance.
 */
package com.fennovo.app.bean;

import java.io.Serializable;

/**
 * One entry of the offline key point list file, stored with Gson.
 * state: "1" downloaded, "2" in progress, "3" finished; position is the next question to do.
 */
public class WmOfflineKeyPointListBean implements Serializable {
	/**
	 * An explicit serialization id, so the class shape does not decide it.
	 */
	private static final long serialVersionUID = 1L;
	private String index;
	private String keypointid;
	private String keypointname;
	private String state;
	private int position;

	public WmOfflineKeyPointListBean() {
	}

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public String getKeypointid() {
		return keypointid;
	}

	public void setKeypointid(String keypointid) {
		this.keypointid = keypointid;
	}

	public String getKeypointname() {
		return keypointname;
	}

	public void setKeypointname(String keypointname) {
		this.keypointname = keypointname;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
