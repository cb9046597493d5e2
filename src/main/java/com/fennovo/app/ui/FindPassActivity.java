/*
 * Lets a user request a password reset by email: the find button checks the typed address locally,
 * then an AsyncTask posts it to the reset endpoint behind a non-cancelable loading dialog. When
 * popoutOnlineError yields HTTP_OK and the server's data field is "ok", the form layout is hidden
 * and the completion layout shown. The back button opens LoginActivity, while the completion
 * screen's button only leaves this screen.
 */
package com.fennovo.app.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fennovo.app.R;
import com.fennovo.app.YJFApp;
import com.fennovo.app.common.Constants;
import com.fennovo.app.http.HttpRequest;
import com.fennovo.app.ui.view.AnimDialog;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码页面
 */
public class FindPassActivity extends BaseActivity implements View.OnClickListener {

	Button btn_back, btn_find, btn_back_login;
	EditText et_reg_email;
	LinearLayout ll_find_pass;
	LinearLayout ll_find_pass_end;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pass);
		findView();
	}

	private void findView() {
		ll_find_pass = (LinearLayout) findViewById(R.id.ll_find_pass);
		btn_back = (Button) findViewById(R.id.btn_back);
		et_reg_email = (EditText) findViewById(R.id.et_reg_email);
		btn_find = (Button) findViewById(R.id.btn_find);
		ll_find_pass_end = (LinearLayout) findViewById(R.id.ll_find_pass_end);
		btn_back_login = (Button) findViewById(R.id.btn_back_login);

		btn_back.setOnClickListener(this);
		btn_find.setOnClickListener(this);
		btn_back_login.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			startActivity(new Intent(FindPassActivity.this, LoginActivity.class));
			YJFApp.am.exitActivity(this);
			break;
		case R.id.btn_find:
			String email = et_reg_email.getText().toString();
			if (email == null || "".equals(email)) {
				Toast.makeText(this, R.string.mail_empty, Toast.LENGTH_SHORT).show();
				return;
			}
			if (!email.matches("^[a-zA-Z0-9_-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$")
					&& !email.matches("^(\\w)+(\\.\\w+)*@(\\w)+((\\.\\w+)+)$")) {
				Toast.makeText(this, R.string.mail_format_error, Toast.LENGTH_SHORT).show();
				return;
			}
			FindPassAsyncTask findPassAsyncTask = new FindPassAsyncTask();
			findPassAsyncTask.execute();
			break;
		case R.id.btn_back_login:
			YJFApp.am.exitActivity(FindPassActivity.this);
			break;
		}
	}

	class FindPassAsyncTask extends AsyncTask<Void, Integer, String>{
		AnimDialog dialog = null;
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new AnimDialog(FindPassActivity.this, R.style.Dialog);
			dialog.setCancelable(false);
			dialog.show();
		};
		@Override
		protected String doInBackground(Void... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("email", et_reg_email.getText().toString());
			// Returns the raw response body, which onPostExecute parses as JSON.
			return HttpRequest.doPost(Constants.API_RESET_PASS, map);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is dismissed before parsing, so it closes even when the body is not valid
			// JSON; in that case the exception is only logged and the form stays as it was.
			dialog.dismiss();
			try {
				JSONObject jo = new JSONObject(result);
				// Any other status from popoutOnlineError, or a data value other than "ok", leaves
				// the form visible so the user can try again.
				if (HttpURLConnection.HTTP_OK == HttpRequest.popoutOnlineError(FindPassActivity.this, jo)) {
					String data = jo.getString("data");
					if ("ok".equals(data)) {
						Toast.makeText(FindPassActivity.this, R.string.download_mail_sent, Toast.LENGTH_SHORT)
								.show();
						ll_find_pass_end.setVisibility(View.VISIBLE);
						ll_find_pass.setVisibility(View.GONE);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
