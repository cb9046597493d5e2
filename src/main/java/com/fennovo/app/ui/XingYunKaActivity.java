/*
 * Shows a web form, loaded from Constants.API_XYKPAGE plus the id passed in the intent, whose
 * script submits a phone number, name and address through the contact bridge. Submit checks the
 * fields on the UI thread. When they pass, XykAsyncTask posts them with the stored token to
 * Constants.API_XYKGET plus the same id while a loading dialog is shown. A reply of exactly OK
 * opens a confirmation dialog whose OK button sets result code 1000 and exits; anything else shows
 * a toast.
 */
package com.fennovo.app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.fennovo.app.R;
import com.fennovo.app.YJFApp;
import com.fennovo.app.common.Constants;
import com.fennovo.app.http.HttpRequest;
import com.fennovo.app.ui.view.AnimDialog;
import com.fennovo.app.ui.view.OneDialog;
import com.fennovo.app.util.PreferenceUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
public class XingYunKaActivity extends OldBaseActivity implements
		View.OnClickListener {

	WebView webviewxyk;
	Toast lastToast;
	Button btn_back;
	// Stays empty when the intent has no extras, in which case both URLs are the bare prefixes.
	String id = "";
	OneDialog sure;
	Context con;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reportxyk);
		findView();
		con = this;
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	private void findView() {
		Bundle bd = getIntent().getExtras();
		if (bd != null)
			id = bd.getString("id");
		webviewxyk = (WebView) findViewById(R.id.webviewxyk);
		btn_back = (Button) findViewById(R.id.btn_back);
		webviewxyk.setHorizontalScrollBarEnabled(false);
		webviewxyk.setVerticalScrollBarEnabled(false);
		webviewxyk.getSettings().setDefaultTextEncodingName("utf-8");
		webviewxyk.getSettings().setJavaScriptEnabled(true);
		webviewxyk.setSaveEnabled(false);// 取消保存表单数据
		webviewxyk.addJavascriptInterface(new ContactPlugin(), "contact");
		webviewxyk.setWebViewClient(new WebViewClient());
		String url = Constants.API_XYKPAGE + id;
		this.webviewxyk.loadUrl(url);
		btn_back.setOnClickListener(this);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			if (event.getRepeatCount() == 0) {
				this.finish();
			}
			break;

		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	// Runs only after the server answered OK, so the caller can read result code 1000 as a
	// completed submission.
	OneDialog.OnBtnClickListener btndialog = new OneDialog.OnBtnClickListener() {

		@Override
		public void onOkClick(OneDialog.Identifier id) {
			sure.dismiss();
			Intent intent = new Intent();
			setResult(1000, intent);
			YJFApp.am.exitActivity(XingYunKaActivity.this);

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A dialog still showing when the activity is destroyed would leak its window, so it is
		// closed here.
		if (sure != null && sure.isShowing())
			sure.dismiss();
		
	}

	@Override
	public void makeToast(String msg) {
		// Cancelling the previous toast keeps quick messages from queueing, so only the newest one
		// shows.
		if (lastToast != null) {
			lastToast.cancel();
		}
		lastToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		lastToast.show();
	}

	protected void setViewStatus(View v, boolean status) {
		v.setEnabled(status);
		v.setClickable(status);
		v.setBackgroundResource(R.color.choose_background_color_disabled);
	}

	@Override
	public void onClick(View v) {
		YJFApp.am.exitActivity(XingYunKaActivity.this);
	}

	private final class ContactPlugin {

		/**
		 * @use: tel,name,address提交信息
		 */
		@JavascriptInterface
		public void Submit(String con, String name, String address) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					String tel = con;
					String userName = name;
					String userAddress = address;
					if (userName == null || userName.equals("")) {
						makeToast("请输入您的姓名！");
						return;
						}
					if (userAddress == null || userAddress.equals("")) {
						makeToast("请输入您的地址，方便我们邮寄哦！");
						return;
					}
					if (tel == null || tel.equals("")) {
						makeToast("请输入您的联系方式！");
						return;
					} else {
						boolean result = tel.matches("[0-9]+");

						if (result) {
							XykAsyncTask asyncTask = new XykAsyncTask();
							// Each submission runs on its own new two-thread pool.
							asyncTask.executeOnExecutor(Executors.newFixedThreadPool(2),
									tel, userName, userAddress);
					
						} else {
							makeToast("联系方式中只能输入数字哦！");
							return;

						}
					}

				}
			});
		}

		/**
		 * finish
		 */
		@JavascriptInterface
		public void finish() {
			XingYunKaActivity.this.finish();
		}
	}

	class XykAsyncTask extends AsyncTask<String, String, String> {

		AnimDialog dialog = null;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			dialog = new AnimDialog(XingYunKaActivity.this, R.style.Dialog);
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("token", PreferenceUtils.getString(XingYunKaActivity.this,
					"TOKEN", ""));
			map.put("tel", String.valueOf(params[0]));
			map.put("name", String.valueOf(params[1]));
			map.put("address", String.valueOf(params[2]));
			// Parameters arrive in the order tel, name, address from Submit; the token is read
			// from preferences under TOKEN, with an empty default.
			return HttpRequest.doPost(Constants.API_XYKGET + id, map);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			dialog.dismiss();
			// Only the exact body OK counts as success; a null result or any other text shows the
			// network toast.
			if (result != null && "OK".equals(result)) {

				// Kept in sure so that onDestroy and btndialog can dismiss it.
				sure = OneDialog.createDialog(con, OneDialog.Identifier.SURE,
						btndialog);

			} else
				makeToast("未连接网络，请检从新操作！");
		}

	}

}
