/*
 * Fetches the study report for one exam with a GET. The exam id given at construction is appended
 * to the endpoint path and the stored token is sent as a parameter. Subclasses handle the raw body
 * in onPostExecute on the UI thread.
 */
package com.fennovo.app.task;

import android.content.Context;
import android.os.AsyncTask;

import com.fennovo.app.common.Constants;
import com.fennovo.app.http.HttpRequest;
import com.fennovo.app.util.PreferenceUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class StudyReportTask extends AsyncTask<Void, Integer, String> {
	protected Context context;
	protected String examId;

	public StudyReportTask(Context context, String mExamId) {
		super();
		this.context = context;
		examId = mExamId;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Void... params) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token",
				PreferenceUtils.getString(context, "TOKEN", ""));
		return HttpRequest.doGet(Constants.API_LEARN_REPORT+examId, map);
	}

	@Override
	protected abstract void onPostExecute(String result);
}
