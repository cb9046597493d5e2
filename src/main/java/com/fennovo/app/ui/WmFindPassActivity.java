/*
 * Shows the password recovery web page in a WebView and lets that page drive native behaviour
 * through a JavaScript bridge registered as "contact". onCreate builds the screen, then findView
 * configures the WebView and loads API_FORGETPWD with Constants.MAC appended as phoneCode. Page
 * scripts call ContactPlugin to show or hide a loading dialog, step back in history, finish, or
 * jump to the main page. The hardware back key is handed to the page's setInfoUrl function instead
 * of closing the activity.
 */
package com.fennovo.app.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AdapterView;

import com.fennovo.app.R;
import com.fennovo.app.WmBaseActivity;
import com.fennovo.app.common.Constants;
import com.fennovo.app.ui.view.AnimDialog;

@SuppressLint(value ={"JavascriptInterface", "SetJavaScriptEnabled"})
public class WmFindPassActivity extends WmBaseActivity implements View.OnClickListener{
	private WebView wvwjmm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView();
		createNavMenu();
		findView();
	}
	
	private void findView() {
		wvwjmm = (WebView) findViewById(R.id.wvwjmm);
		wvwjmm.setHorizontalScrollBarEnabled(false);
		wvwjmm.setVerticalScrollBarEnabled(false);
		wvwjmm.getSettings().setDefaultTextEncodingName("utf-8");
		wvwjmm.getSettings().setJavaScriptEnabled(true);
		wvwjmm.setSaveEnabled(false);
		// Page scripts reach this object under the name "contact" and must use these method names
		// exactly; only methods marked @JavascriptInterface are callable.
		wvwjmm.addJavascriptInterface(new ContactPlugin(), "contact");
		wvwjmm.setWebViewClient(new WmWebViewClient());
		String url = Constants.API_FORGETPWD;
		// Example: with API_FORGETPWD "X" and MAC "abc" the page requested is "X?phoneCode=abc";
		// the value is appended as is.
		url = url + "?" + "phoneCode=" + Constants.MAC;
		wvwjmm.loadUrl(url);
	}
	
	private final class ContactPlugin {
		@JavascriptInterface
		public void closeDialog() {
			if (dialog != null) {
				dialog.dismiss();
			}
		}

		@JavascriptInterface
		public void goMainPage() {
			Intent intent = new Intent();
			intent.setClass(WmFindPassActivity.this, WmMainPageActivity.class);
			startActivity(intent);
			WmFindPassActivity.this.finish();
		}

		@JavascriptInterface
		public void openDialog() {
			// Bridge calls arrive off the UI thread, so the dialog is created and shown through
			// runOnUiThread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dialog = new AnimDialog(WmFindPassActivity.this, R.style.Dialog);
					// Not cancelable, so back cannot dismiss it; only closeDialog or exitPage from
					// the page removes it.
					dialog.setCancelable(false);
					dialog.show();
				}
			});
		}

		@JavascriptInterface
		public void finish() {
			WmFindPassActivity.this.finish();
		}
		
		@JavascriptInterface
		public void goback() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					wvwjmm.goBack();
				}
			});
		}
		
		@JavascriptInterface
		public void exitPage() {
			if (dialog != null) {
				dialog.dismiss();
			}
			WmFindPassActivity.this.finish();
		}
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}

	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// handled stays true for every back event, including ACTION_UP, so back never reaches the
		// base activity; only the first down press without repeat runs the script.
		boolean handled = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				// Calls the page's global setInfoUrl function; the page decides whether to go back
				// or call goback, finish or exitPage through the bridge.
				wvwjmm.loadUrl("javascript:setInfoUrl()");
			}

		} else {
			handled = super.dispatchKeyEvent(event);
		}

		return handled;
	}


	@Override
	public int getViewId() {
		return R.layout.wm_find_pass;
	}


	@Override
	public String getPageTitle() {
		return "忘记密码";
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Child views are removed before destroy so the WebView's resources are released when the
		// activity goes away.
		if (wvwjmm != null) {
			wvwjmm.removeAllViews();
			wvwjmm.destroy();  
		}
	}
	
}
