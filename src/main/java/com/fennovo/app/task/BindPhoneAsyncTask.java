/*
 * Sends a phone number and the stored token to the SMS verification endpoint off the UI thread,
 * and leaves handling of the response to subclasses through onPostExecute.
 */
package com.fennovo.app.task;

import android.content.Context;
import android.os.AsyncTask;

import com.fennovo.app.common.Constants;
import com.fennovo.app.http.HttpRequest;
import com.fennovo.app.util.PreferenceUtils;

import java.util.HashMap;

public abstract class BindPhoneAsyncTask extends AsyncTask<String, String, String> {

	protected Context context;
	protected String phone;

	public BindPhoneAsyncTask(Context context ) {
		super();
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... arg) {

		HashMap<String, String> map = new HashMap<String, String>();
		// The number is kept in a field so the subclass's onPostExecute can still read which phone
		// the response belongs to.
		phone = arg[0];
		map.put("phone", phone);
		map.put("token",
				PreferenceUtils.getString(context, "TOKEN", ""));

		return HttpRequest.doPost(Constants.API_SMS_VERIFY, map);
	}

	@Override
	protected abstract void onPostExecute(String result);

}
