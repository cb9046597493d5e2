/*
 * Uploads exam answers with an HTTP PUT, serializing every ExamAnswer passed to execute into one
 * JSON array sent as the data field. The exam id goes in the URL path and the stored token,
 * URL-encoded, in the query string. Subclasses handle the response in onPostExecute, and any
 * string passed to publishProgress is shown as a long toast.
 */
package com.fennovo.app.task;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.gson.Gson;
import com.fennovo.app.bean.ExamAnswer;
import com.fennovo.app.common.Constants;
import com.fennovo.app.http.HttpRequest;
import com.fennovo.app.log.Log;
import com.fennovo.app.util.PreferenceUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class PutDataAsyncTask extends
		AsyncTask<ExamAnswer, String, String> {
	protected Context context;
	protected String examId;
	protected String keyPointId;
	protected String workbookJson;

	protected ExamAnswer[] answers;

	public PutDataAsyncTask(Context context, String examId,
			String workbookJson, String keyPointId) {
		super();
		this.context = context;
		this.examId = examId;
		this.workbookJson = workbookJson;
		this.keyPointId = keyPointId;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(ExamAnswer... answers) {

		Map<String, String> map = new HashMap<String, String>();
		// The answers are kept in a field so a subclass can still use them when the response
		// arrives.
		this.answers = answers;

		String answersJson = new Gson().toJson(this.answers);
		Log.e("answersJson", answersJson);
		map.put("data", answersJson);
		// Uri.encode escapes characters such as + or / in the token so that they survive in the
		// query string.
		return HttpRequest.doPut(Constants.API_PUT_EXAM_ANSWER
				+ examId
				+ "?token="
				+ Uri.encode(PreferenceUtils.getString(context, "TOKEN", "")),
				map);
	}

	@Override
	protected void onProgressUpdate(String... putString) {
		super.onProgressUpdate(putString);
		Toast.makeText(context, putString[0], Toast.LENGTH_LONG).show();

	}

	@Override
	protected abstract void onPostExecute(String result);
}
