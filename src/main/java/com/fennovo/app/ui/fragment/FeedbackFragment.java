/*
 * Sends user feedback text and a contact string to the server. The send button runs
 * FeedbackAsyncTask, which shows a blocking dialog and posts the token, message and contact to
 * Constants.API_FEEDBACK off the main thread. It then dismisses the dialog and shows a toast when
 * the server answers "ok". The menu button hands index 5 to the host menu.
 */
package com.fennovo.app.ui.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.fennovo.app.R;
import com.fennovo.app.common.Constants;
import com.fennovo.app.http.HttpRequest;
import com.fennovo.app.ui.view.AnimDialog;
import com.fennovo.app.util.PreferenceUtils;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackFragment extends BaseFragment implements View.OnClickListener {

	private Button btn_send;
	private EditText et_content, et_phone;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Constants.PAGE_NUM = "5";
		View rootView = inflater.inflate(R.layout.fragment_feedback, container, false);
		findView(rootView);
		return rootView;
	}

	private void findView(View view) {
		btn_left_menu = (Button) view.findViewById(R.id.btn_left_menu);
		iv_light = (ImageView) view.findViewById(R.id.iv_light);
		btn_left_menu.setOnClickListener(this);
		et_content = (EditText) view.findViewById(R.id.et_content);
		et_phone = (EditText) view.findViewById(R.id.et_phonen);
		btn_send = (Button) view.findViewById(R.id.btn_send);
		btn_send.setOnClickListener(this);

		// Each field clears its hint while focused and restores it from a string resource when
		// focus leaves.
		et_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					et_content.setHint("");
				} else {
					et_content.setHint(R.string.feedback_hint);
				}
			}
		});

		et_phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					et_phone.setHint("");
				} else {
					et_phone.setHint(R.string.feedbackphone_hint);
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_left_menu:
				mShow.showContent(5);
				break;
			case R.id.btn_send:
				FeedbackAsyncTask feedbackAsyncTask = new FeedbackAsyncTask();
				// Each tap creates its own task on a new two-thread pool, so every tap sends a
				// separate post.
				feedbackAsyncTask.executeOnExecutor(Executors.newFixedThreadPool(2));
				break;
			default :
				break;
		}
	}

	class FeedbackAsyncTask extends AsyncTask<Void, Integer, String> {

		AnimDialog progressDialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new AnimDialog(getActivity());
			// Not cancelable, so the user waits until onPostExecute dismisses it.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			Map<String, String> map = new HashMap<String, String>();
			// A missing TOKEN preference is sent as an empty string; both fields are trimmed, and
			// empty input is still posted.
			map.put("token", PreferenceUtils.getString(getActivity(), "TOKEN", ""));
			map.put("msg", et_content.getText().toString().trim());
			map.put("contact", et_phone.getText().toString().trim());
			return HttpRequest.doPost(Constants.API_FEEDBACK, map);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			JSONObject jo;
			try {
				// A result that is not JSON throws JSONException, which is only printed; the
				// dialog has already been dismissed above.
				jo = new JSONObject(result);
				// Only when popoutOnlineError returns HTTP_OK is "data" checked; any value other
				// than "ok" shows nothing, and a missing "data" key throws into the catch.
				if (HttpURLConnection.HTTP_OK == HttpRequest.popoutOnlineError(getActivity(), jo)) {
					if ("ok".equals(jo.get("data"))) {
						Toast.makeText(getActivity(), R.string.sent, Toast.LENGTH_SHORT).show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
}
