/*
 * Runs a social-account request in the background under a non-cancelable dialog, in one of two
 * modes chosen by isBinding. Binding mode posts the stored token, user id, UID and type to the
 * binding API and passes the reply's data string to the OnSNSBinding callback. Login mode posts
 * UID, type and user id to the SNS login API; on success it fills the static Constants fields,
 * saves the session and finishes LoginActivity. In both modes any non-OK status is passed to the
 * callback as a failure.
 */
package com.fennovo.app.task;

import android.content.Context;
import android.os.AsyncTask;

import com.fennovo.app.R;
import com.fennovo.app.common.Common;
import com.fennovo.app.common.Constants;
import com.fennovo.app.http.HttpRequest;
import com.fennovo.app.ui.LoginActivity;
import com.fennovo.app.ui.view.AnimDialog;
import com.fennovo.app.util.PreferenceUtils;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SNSLoginAsyncTask extends AsyncTask<Void, Integer, String> {
	Context context;

	public AnimDialog getAnimDialog() {
		return animDialog;
	}

	AnimDialog animDialog = null;
	String uid;
	boolean isBinding;
	String type;
	OnSNSBinding binding;
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		animDialog = new AnimDialog(context, R.style.Dialog);
		animDialog.setCancelable(false);
		animDialog.show();
	}

	@Override
	protected String doInBackground(Void... params) {
		String s;
		if (isBinding) {
			Map<String, String> map = new HashMap<String, String>();
			// Uses an empty string when no TOKEN preference is stored.
			String token = PreferenceUtils.getString(context, "TOKEN",
					"");
			String userId = Constants.ID;
			map.put("token", token);
			map.put("userId", userId);
			map.put("UID", uid);
			map.put("type", type);
			s = (HttpRequest.doPost(Constants.API_SNS_BINDING, map));
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("UID", uid);
			map.put("type", type);
			// Sends whatever id an earlier login left in Constants.ID.
			map.put("userId", Constants.ID);
			s = (HttpRequest.doPost(Constants.API_SNS_LOGIN, map));
		}
		return s;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// The dialog is dismissed only while it is still showing.
		if(context != null&& animDialog.isShowing())
		animDialog.dismiss();
		try {
			JSONObject jo = new JSONObject(result);
			if (HttpURLConnection.HTTP_OK == HttpRequest.popoutOnlineError(context, jo)) {
				if (isBinding) {
					if (binding != null) {
						binding.isBinding(true,jo.optString("data"));
					}
				} else {
					JSONObject data = jo.optJSONObject("data");
					String token = data.optString("token");
					String nickName = data.optString("nickName");
					Constants.ID = data.optString("id");
					Constants.NICKNAME = nickName;
					String subject_flag = data.optString("subject_flag");
					// Uses the same subject defaults as the email login: an empty flag gives 理 and
					// 27, 文 gives 28, and any other flag gives 27.
					if(subject_flag==null||subject_flag.equals("")){
						Constants.SUBFLAG =  "理";
						Constants.SUBJECTID="27";
					}else{
						Constants.SUBFLAG = subject_flag;
						if(Constants.SUBFLAG.equals("文")){
							Constants.SUBJECTID="28";
						}else{
							Constants.SUBJECTID="27";
						}
					}
					String userInfoIsFull = data.optString("userInfoIsFull");
					String registerTime = data.optString("registerTime");
					String email = data.optString("email");
					// isBinding is always false in this branch, so the session is saved as a plain
					// login.
					Common.saveUserInfoAndStartActivity(context, email, token,
							nickName, userInfoIsFull, registerTime, isBinding, subject_flag, Constants.ID);
					if (context instanceof LoginActivity) {
						((LoginActivity) context).finish();
					}
				}
			} else {
				if (binding != null) {
					binding.isBinding(false,jo.optString("data"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public SNSLoginAsyncTask(Context context, String uid, String type,
			boolean isBinding) {
		super();
		this.context = context;
		this.uid = uid;
		this.type = type;
		this.isBinding = isBinding;
	}

	public interface OnSNSBinding {
		void isBinding(boolean success,String msg);
	}

	/**
	 * Set this before execute; with no callback set, binding results and all failures reach no
	 * caller.
	 */
	public void setBindingBack(OnSNSBinding binding) {
		this.binding = binding;
	}

}
