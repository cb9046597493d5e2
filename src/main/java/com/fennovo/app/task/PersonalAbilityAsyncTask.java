/*
 * Fetches the user's ability data for the current subject with a GET that carries the stored
 * token. When built with isParser true, the parsed response goes to the ObtainData callback.
 * Otherwise the subject status from the data object is scaled to a whole percentage and cached as
 * personal_ability_progress. Either path runs only when popoutOnlineError reports HTTP_OK.
 */
package com.fennovo.app.task;

import android.content.Context;
import android.os.AsyncTask;

import com.fennovo.app.bean.Personal;
import com.fennovo.app.common.Constants;
import com.fennovo.app.http.HttpRequest;
import com.fennovo.app.ui.view.AnimDialog;
import com.fennovo.app.util.PreferenceUtils;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalAbilityAsyncTask extends AsyncTask<Void, Integer, String> {
	Context context;
	AnimDialog progressDialog = null;
	ObtainData obtainData;

	boolean isParser = false;

	public PersonalAbilityAsyncTask(Context context, boolean isParser) {
		super();
		this.context = context;
		this.isParser = isParser;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Void... args) {
		String token = PreferenceUtils.getString(context, "TOKEN",
				"");

		// The subject id is appended straight to the endpoint path instead of being sent as a
		// parameter.
		String url = Constants.API_PERSONAL_ABILITY + Constants.SUBJECTID;
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);

		return HttpRequest.doGet(url, params);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		JSONObject job;
		try {
			job = new JSONObject(result);
			if (HttpURLConnection.HTTP_OK == HttpRequest.popoutOnlineError(
					context, job)) {
				if (isParser) {
					// setObtainData must be called before execute when isParser is true.
					obtainData.getJSONObject(job);
				} else {
					// The cast truncates after scaling, so a status of 0.756 becomes 75.6 and is
					// stored as 75.
					int per = (int) ((new Personal(job.getJSONObject("data")))
							.getSubjectStatus() * 100.0);
					PreferenceUtils.putInt(context,
							"personal_ability_progress", per);
				}
			}

		} catch (JSONException e) {
			// A body that fails to parse leaves both the callback and the cached progress
			// untouched.
			e.printStackTrace();
		}
	}

	public void setObtainData(ObtainData obt) {
		obtainData = obt;
	}

	public interface ObtainData {
		void getJSONObject(JSONObject job);
	}

}
