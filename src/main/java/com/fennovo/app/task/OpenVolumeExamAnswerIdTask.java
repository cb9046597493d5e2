/*
 * Posts an exam id with the stored token to open an exam, and hands the raw response to the
 * subclass's logic method on the UI thread. A non-cancelable loading dialog is shown as soon as
 * the task is constructed and is dismissed just before logic runs.
 */
package com.fennovo.app.task;

import android.content.Context;
import android.os.AsyncTask;

import com.fennovo.app.R;
import com.fennovo.app.common.Constants;
import com.fennovo.app.http.HttpRequest;
import com.fennovo.app.ui.view.AnimDialog;
import com.fennovo.app.util.PreferenceUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class OpenVolumeExamAnswerIdTask extends AsyncTask<Integer, Integer, String> {

	Context context;
	AnimDialog animDialog = null;

	public OpenVolumeExamAnswerIdTask(Context context) {
		super();
		this.context = context;
		// The dialog is shown in the constructor rather than in onPreExecute, so it is up from
		// construction, before execute is called.
		animDialog = new AnimDialog(context, R.style.Dialog);
		animDialog.setCancelable(false);
		animDialog.show();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Integer... arg0) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("token", PreferenceUtils.getString(context, "TOKEN", ""));
		// Only the first Integer argument is sent as examId.
		params.put("examId", String.valueOf(arg0[0]));
		return HttpRequest.doPost(Constants.API_OPEN_VOLIME_EXERCISE, params);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		animDialog.dismiss();
		logic(result);

	}

	protected abstract void logic(String result);

}
