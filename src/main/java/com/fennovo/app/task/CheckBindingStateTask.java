/*
 * Asks the server whether an account identifier is already bound for a binding type, then routes
 * the answer on the UI thread. The constructor fixes the type, and execute passes the identifier,
 * which doInBackground posts with the token and a type string. onPostExecute parses the JSON
 * reply: a data value of "1" shows an already-bound toast and calls ifBinded, "0" calls
 * ifNotBinded, and any other value shows a server error toast.
 */
package com.fennovo.app.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.fennovo.app.R;
import com.fennovo.app.common.Constants;
import com.fennovo.app.http.HttpRequest;
import com.fennovo.app.util.PreferenceUtils;
import com.fennovo.app.util.SNSLogin.SNSBinding;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CheckBindingStateTask extends AsyncTask<String, Void, String> {
	protected Context context;
	protected String phone;
	protected SNSBinding type;

	@Override
	protected String doInBackground(String... params) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", PreferenceUtils.getString(context, "TOKEN", ""));
		// The identifier is stored in phone and sent as AccountBinding[UID] for every binding
		// type, not only PHONE.
		phone = params[0];
		map.put("AccountBinding[UID]", phone);
		// With a null type no AccountBinding[type] field is sent, only the token and the
		// identifier.
		if (type != null) {
			switch (type) {
			case PHONE:
				map.put("AccountBinding[type]", "phone");
				break;

			case WECHAT:
				map.put("AccountBinding[type]", "weixin");
				break;

			case EMAIL:
				map.put("AccountBinding[type]", "email");
				break;

			case QQ:
				map.put("AccountBinding[type]", "qq");
				break;

			case WEIBO:
				map.put("AccountBinding[type]", "weibo");
				break;
			}

		}
		return HttpRequest.doPost(Constants.API_SNS_BINDING_VALIDATE, map);
	}

	protected abstract void ifBinded(SNSBinding type);

	protected abstract void ifNotBinded(SNSBinding type);

	public CheckBindingStateTask(Context context, SNSBinding type) {
		super();
		this.context = context;
		this.type = type;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		try {
			JSONObject job = new JSONObject(result);
			// The data field is read only when popoutOnlineError returns HTTP_OK for the parsed
			// body.
			int error = HttpRequest.popoutOnlineError(context, job);
			if (error == HttpURLConnection.HTTP_OK) {
				String data = job.getString("data");
				if ("1".equals(data)) {
					// The toast starts with empty text, and its message is filled in per type
					// below from the already_binded format and the matching account name.
					Toast toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
					// A null type names no account, so no toast is shown for it.
					if (type != null) {
						switch (type) {
						case PHONE:
							toast.setText(context.getString(R.string.already_binded, context.getString(R.string.number)));
							break;

						case WECHAT:

							toast.setText(context.getString(R.string.already_binded, context.getString(R.string.wechat)));
							break;

						case EMAIL:
							toast.setText(context.getString(R.string.already_binded, context.getString(R.string.email)));
							break;

						case QQ:

							toast.setText(context.getString(R.string.already_binded, context.getString(R.string.QQ)));
							break;

						case WEIBO:
							toast.setText(context.getString(R.string.already_binded, context.getString(R.string.weibo)));
							break;
						}
						toast.show();
					}
					ifBinded(type);
				} else if ("0".equals(data)) {
					ifNotBinded(type);
				} else {
					Toast.makeText(context, R.string.server_error,
							Toast.LENGTH_SHORT).show();
				}
			} else if (result == null || "".equals(result)) {
				Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			// A body that is not valid JSON, including an empty string, ends up here and is
			// reported as a network error.
			e.printStackTrace();
			Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
		}
	}

}
