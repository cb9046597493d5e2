/*
 * Posts a target score for the current subject in the background. It sends the stored token, the
 * first execute argument as the score and the subject id, and subclasses receive the raw response
 * in onPostExecute on the UI thread.
 */
package com.fennovo.app.task;

import android.content.Context;
import android.os.AsyncTask;

import com.baidu.mobstat.StatService;
import com.fennovo.app.common.Constants;
import com.fennovo.app.http.HttpRequest;
import com.fennovo.app.util.PreferenceUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class AddTargetTask extends AsyncTask<String, Integer, String> {
	protected Context context;

	public AddTargetTask(Context c) {
		context = c;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token",
				PreferenceUtils.getString(context, "TOKEN", ""));
		map.put("targetScore", String.valueOf(params[0]));
		map.put("subject_id", Constants.SUBJECTID);
		
		// The event label appends "fen" to the score text, so execute("80") records "80fen" with a
		// count of 1.
		StatService.onEvent(context, "tianjiamubiao", params[0]+"fen", 1);
		
		return HttpRequest.doPost(Constants.API_ADD_KEY_POINT,
				map);
	}

	@Override
	protected abstract void onPostExecute(String result);

}
