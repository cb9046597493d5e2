/*
 * Performs an email and password login in the background while a progress dialog is shown. It
 * posts userName and password to the login API, then parses the JSON reply on the UI thread. On
 * success it writes the subject flag, subject id, nickname and user id into static Constants
 * fields, saves the session through Common and closes screens through YJFApp.am. Error statuses 1
 * to 3 each show their own toast.
 */
package com.fennovo.app.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.fennovo.app.YJFApp;
import com.fennovo.app.common.Common;
import com.fennovo.app.common.Constants;
import com.fennovo.app.http.HttpRequest;
import com.fennovo.app.ui.RegisterActivity;
import com.fennovo.app.ui.view.AnimDialog;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginAsyncTask extends AsyncTask<Void, Integer, String> {
	Context context;
	String email;
	private AnimDialog progressDialog = null;
	String pass;

	public LoginAsyncTask(Context context, String email, String pass) {
		super();
		this.context = context;
		this.email = email;
		this.pass = pass;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = new AnimDialog(context);
		progressDialog.show();
	}

	@Override
	protected String doInBackground(Void... arg0) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userName", email);
		map.put("password", pass);
		return (HttpRequest.doPost(Constants.API_LOGIN, map));
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		progressDialog.dismiss();
		try {
			JSONObject jo = new JSONObject(result);
			// popoutOnlineError turns the reply into a status code: HTTP_OK means success, and 1,
			// 2 and 3 select the toasts below; other codes show nothing here.
			int status = HttpRequest.popoutOnlineError(context, jo);
			if (status == HttpURLConnection.HTTP_OK) {
				JSONObject data = jo.optJSONObject("data");
				String token = data.optString("token");
				String subflag = data.optString("subject_flag");
				// A missing or empty subject_flag defaults to 理 with subject id 27; otherwise 文
				// gives 28 and any other flag gives 27.
				if (subflag == null || subflag.equals("")) {
					Constants.SUBFLAG = "理";
					Constants.SUBJECTID = "27";
				} else {
					Constants.SUBFLAG = subflag;
					if(Constants.SUBFLAG.equals("文")){
						Constants.SUBJECTID = "28";
					}else{
						Constants.SUBJECTID = "27";
					}
				}
				String nickName = data.optString("nickName");
				Constants.NICKNAME= nickName;
				Constants.ID = data.optString("id");
				String userInfoIsFull = data.optString("userInfoIsFull");
				String registerTime = data.optString("registerTime");
				String resp_email = data.optString("email");
				// The session is saved only when the reply carries a non-empty token.
				if (!"".equals(token) && token != null) {
					Common.saveUserInfoAndStartActivity(context, resp_email,
							token, nickName, userInfoIsFull, registerTime,
							false, subflag, Constants.ID);
					// exitLast is called twice when the context is a RegisterActivity and once
					// otherwise.
					if (context instanceof RegisterActivity) {
						YJFApp.am.exitLast();
					}
					YJFApp.am.exitLast();
				} else {
					// Without a token, the text of the nickName field is shown as the message.
					Toast.makeText(context, nickName, Toast.LENGTH_LONG).show();
				}
			} else if (status == 1) {
				Toast.makeText(context, "信息有误请从新填写！", Toast.LENGTH_SHORT)
						.show();
			} else if (status == 2) {
				Toast.makeText(context, "账号有误请从新输入！", Toast.LENGTH_SHORT)
						.show();
			} else if (status == 3) {
				Toast.makeText(context, "密码错误！", Toast.LENGTH_SHORT)
						.show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
