/*
 * A Runnable that fetches the target list for the current subject with the stored token. It posts
 * the raw body to the given Handler as a message with what set to 80, the original score in arg1
 * and the body in obj.
 */
package com.fennovo.app.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.fennovo.app.common.Constants;
import com.fennovo.app.http.HttpRequest;
import com.fennovo.app.util.PreferenceUtils;

import java.util.HashMap;
import java.util.Map;

public class TargetListTask implements Runnable {
	Handler handler;
	Context context;
	int originalScore;

	@Override
	public void run() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", PreferenceUtils.getString(context, "TOKEN", ""));
		map.put("subject_id", Constants.SUBJECTID);
		String mJsonLearnTargetList = HttpRequest.doGet(Constants.API_TARGET_LIST, map);

		Message.obtain(handler, 80, this.originalScore, 0, mJsonLearnTargetList).sendToTarget();

	}

	/**
	 * This constructor leaves originalScore at 0, which then arrives as arg1.
	 */
	public TargetListTask(Context context, Handler handler) {
		super();
		this.handler = handler;
		this.context = context;
	}

	public TargetListTask(Context context, Handler handler, int originalScore) {
		this(context, handler);
		this.originalScore = originalScore;
	}
}
