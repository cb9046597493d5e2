/*
 * doInBackground sends a GET to the key point list endpoint with the saved token, the target score
 * and Constants.SUBJECTID. It returns the raw response string as the task result.
 */
package com.fennovo.app.task;

import android.content.Context;
import android.os.AsyncTask;

import com.fennovo.app.common.Constants;
import com.fennovo.app.http.HttpRequest;
import com.fennovo.app.util.PreferenceUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the key points of a target score (params[0]) for the current subject. Subclasses handle
 * the raw response on the UI thread.
 */
public class KeypointListTask extends AsyncTask<String, Integer, String> {
	protected Context context;

	public KeypointListTask(Context c) {
		context = c;
	}

	@Override
	protected String doInBackground(String... params) {
		Map<String, String> map = new HashMap<String, String>();
		// An empty token is sent when none is saved.
		map.put("token", PreferenceUtils.getString(context, "TOKEN", ""));
		// execute must be given at least one argument, or params[0] throws.
		map.put("targetScore", String.valueOf(params[0]));
		map.put("subject_id", Constants.SUBJECTID);
		return HttpRequest.doGet(Constants.API_KET_POINT_LIST, map);
	}
}
