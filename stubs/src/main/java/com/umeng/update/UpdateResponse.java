// Stand-in for the Umeng update SDK: details of a newer version.
package com.umeng.update;

import java.io.Serializable;

public class UpdateResponse implements Serializable {
	private static final long serialVersionUID = 1L;

	public String version;
	public String updateLog;
}
