/*
 * Loads one page of saved exercise questions of a given type for the current subject and shows a
 * loading dialog while the request runs. The caller builds the task with the type, the page and an
 * optional dialog, and must set a GainListListener before execute. The listener receives the
 * parsed question list and the type on the UI thread. For type "all" the response's favorite and
 * wrong counts are also cached in preferences.
 */
package com.fennovo.app.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.fennovo.app.R;
import com.fennovo.app.bean.Question;
import com.fennovo.app.common.Constants;
import com.fennovo.app.http.HttpRequest;
import com.fennovo.app.ui.view.AnimDialog;
import com.fennovo.app.util.PreferenceUtils;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadExerciseNoteAsyncTask extends AsyncTask<Void, Integer, String> {
	Context context;
	AnimDialog animDialog = null;
	int page;
	String type;
	GainListListener listener;

	public LoadExerciseNoteAsyncTask(Context context, String type, int page, AnimDialog animDialog) {
		this.context = context;
		this.type = type;
		this.page = page;
		this.animDialog = animDialog;

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (animDialog == null) {
			// Without a supplied dialog a new one is created here, so callers may pass null.
			animDialog = new AnimDialog(context, R.style.Dialog);
		}
		animDialog.setCancelable(true);
		animDialog.show();
	}

	@Override
	protected String doInBackground(Void... arg0) {
		String str = null;
		// A page of 0 skips the request and returns null, which still reaches the listener as a
		// null list.
		if (page != 0) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", PreferenceUtils.getString(context, "TOKEN", ""));
			params.put("type", type);
			params.put("subject_id", Constants.SUBJECTID);
			params.put("page", String.valueOf(page));
			str = HttpRequest.doGet(Constants.API_EXERCISE_NOTES, params);
		}
		return str;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		animDialog.dismiss();
		
		// qes stays null for an empty or unparsable body or a non-OK code, and the listener is
		// called in every case.
		List<Question> qes = null;
		if (result != null && !"".equals(result)) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
				if (HttpURLConnection.HTTP_OK == HttpRequest.popoutOnlineError(context, jsonObject)) {

					JSONObject data = jsonObject.getJSONObject("data");
					JSONArray jsonArray = data.getJSONArray("pageData");
					qes = Question.fromJSONArray(jsonArray);
					if (qes == null) {
						Toast.makeText(context, "没题啦！", Toast.LENGTH_SHORT).show();
					} else if ("all".equals(type)) {
						PreferenceUtils.putString(context, "favoriteCount",
								"".equals(data.optString("favoriteCount")) ? "0" : data.optString("favoriteCount"));
						PreferenceUtils.putString(context, "wrongCount",
								"".equals(data.optString("wrongCount")) ? "0" : data.optString("wrongCount"));
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		listener.getList(qes, type);
	}

	public void setListener(GainListListener listener) {
		this.listener = listener;
	}

	public interface GainListListener {
		void getList(List<Question> qes, String type);
	}

}
