/*
 * Shows the help request pages for the current user and subject in a WebView and bridges page
 * scripts to native screens. onCreate sets Constants.PAGE_NUM to "4", builds the layout and
 * configures the WebView, but the first page load happens in onResume. onResume and each subject
 * pick in onItemClick store the loaded URL in reloadurl so the page's refresh call can reload it.
 * ContactPlugin opens WmSecondActivity on URLs built from Constants for asking, viewing or listing
 * requests. A second back press within two seconds shuts down the whole app.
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
import android.widget.Toast;

import com.fennovo.app.R;
import com.fennovo.app.WmBaseActivity;
import com.fennovo.app.YJFApp;
import com.fennovo.app.common.Constants;
import com.fennovo.app.ui.adapter.WmSubjectAdapter;
import com.fennovo.app.ui.view.AnimDialog;

/**
 * 求助
 */
@SuppressLint(value ={"JavascriptInterface","SetJavaScriptEnabled"})
public class WmHelpActivity extends WmBaseActivity {
	private WebView webviewqz;
	// Last help URL loaded by onResume or onItemClick; refresh reloads it. Empty until the first
	// successful onResume.
	private String reloadurl = "";	
	// Time in milliseconds of the back press that last showed the exit toast; 0 means none yet.
	long exitTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Constants.PAGE_NUM="4";
		setContentView();
		bottomMenu();
		init();
	}

	private void init() {
		webviewqz = (WebView) findViewById(R.id.webviewqz);
		webviewqz.setHorizontalScrollBarEnabled(false);
		webviewqz.setVerticalScrollBarEnabled(false);
		webviewqz.getSettings().setDefaultTextEncodingName("utf-8");
		webviewqz.getSettings().setJavaScriptEnabled(true);// 设置使能够解析js
		webviewqz.setSaveEnabled(false);
		webviewqz.addJavascriptInterface(new ContactPlugin(), "contact");// 绑定js
		// No URL is loaded here; onResume, which follows onCreate, loads the first page.
		webviewqz.setWebViewClient(new WmWebViewClient());
	}

	private final class ContactPlugin {
		@JavascriptInterface
		public void closeDialog() {
			if (dialog != null) {
				dialog.dismiss();
			}
		}

		@JavascriptInterface
		public void openDialog() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Any dialog from an earlier call is dismissed before the field is replaced,
					// so repeated openDialog calls leave only one dialog on screen.
					if (dialog != null) {
						dialog.dismiss();
					}
					dialog = new AnimDialog(WmHelpActivity.this, R.style.Dialog);
					dialog.setCancelable(false);
					dialog.show();
				}
			});
		}
		
		@JavascriptInterface
		public void goBack() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					webviewqz.goBack();
				}
			});
		}
		
		@JavascriptInterface
		public void goMainPage() {
			Intent intent = new Intent();
			intent.setClass(WmHelpActivity.this, WmMainPageActivity.class);
			startActivity(intent);
			finish();
		}
		
		@JavascriptInterface
		public void refresh() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (webviewqz != null) {
						webviewqz.loadUrl(reloadurl);
					}
				}
			});
		}
		
		@JavascriptInterface
		public void goSecond() {
			Intent intent = new Intent();
			String url = "file:///android_asset/help_ask.html";
			String subflag = "";
			// SUBFLAG "文" gives subflag 1 and anything else 2, e.g. help_ask.html?subflag=1.
			if ((Constants.SUBFLAG).equals("文")) {
				subflag = "1";
			} else {
				subflag = "2";				
			}
			url = url + "?" + "subflag=" + subflag;
			intent.putExtra("url", url);
			intent.setClass(WmHelpActivity.this, WmSecondActivity.class);
			startActivity(intent);
		}
		
		@JavascriptInterface
		public void goDelSecond(String ticketId) {
			// A null or empty ticket id is ignored and no screen opens.
			if (ticketId != null && !ticketId.equals("")) {
				Intent intent = new Intent();
				String url = Constants.API_HELP_DEL;
				// Example: ID "7" and ticketId "42" give
				// API_HELP_DEL?userId=7&ticketId=42&index=1.
				url = url + "?" + "userId=" + Constants.ID + "&ticketId=" + ticketId + "&index=" + "1";
				intent.putExtra("url", url);
				intent.setClass(WmHelpActivity.this, WmSecondActivity.class);
				startActivity(intent);
			}
		}
		
		@JavascriptInterface
		public void goList() {
			Intent intent = new Intent();
			String url = Constants.API_HELP_LIST;
			url = url + "?" + "userId=" + Constants.ID;
			intent.putExtra("url", url);
			intent.setClass(WmHelpActivity.this, WmSecondActivity.class);
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = true;
		// Every back event is consumed; only the first ACTION_DOWN without repeat counts as a
		// press for exitApp.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				exitApp();
			}
		} else {
			handled = super.dispatchKeyEvent(event);
		}

		return handled;
	}
	
	private void exitApp() {
		// The first press, or one more than 2000 ms after the last toast, only shows the toast and
		// restarts the window. A press within it, e.g. 1500 ms later, finishes every activity in
		// Constants.activityList, calls YJFApp.am.exitApp and ends the process.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(this, R.string.press_again_exit,
					Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			if (Constants.activityList != null) {
				for (int i = 0; i < Constants.activityList.size(); i++) {
					Constants.activityList.get(i).finish();
				}
			}
			YJFApp.am.exitApp();
			System.exit(0);
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Closes the subject drawer and binds a fresh adapter before the subject changes.
		slidingDrawer.animateClose();
		sAdapter = new WmSubjectAdapter(this, WmHelpActivity.this);
		lv_subject.setAdapter(sAdapter);
		switch (position) {
		// Position 0 is math, whose id depends on SUBFLAG: "文" gives 28, otherwise 27; positions 1
		// and 2 set 31 and 30. Any other position keeps the previous SUBJECTID but still reloads.
		case 0:
			txt_subject.setText("数学");
			if ((Constants.SUBFLAG).equals("文")) {
				Constants.SUBJECTID = "28";
			}else {
				Constants.SUBJECTID = "27";
			}
			break;
		case 1:
			txt_subject.setText("物理");
			Constants.SUBJECTID = "31";
			break;
		case 2:
			txt_subject.setText("化学");
			Constants.SUBJECTID = "30";
			break;
		default:
			break;
		}
		
		String url = Constants.API_HELP;
		url = url + "?" + "userId=" + Constants.ID + "&subjectId=" + Constants.SUBJECTID;
		// Saved so a later refresh reloads the newly chosen subject.
		reloadurl = url;
		webviewqz.loadUrl(url);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Bundle bd = getIntent().getExtras();
		// An "error" extra equal to "error" shows the bundled network error page and leaves
		// reloadurl unchanged; otherwise, with or without extras, the same help URL is built and
		// loaded.
		if (bd != null) {
			String error = bd.getString("error");
			if (error != null && error.equals("error")) {
				webviewqz.loadUrl("file:///android_asset/network.html");
			} else {
				String url = Constants.API_HELP;
				url = url + "?" + "userId=" + Constants.ID + "&subjectId=" + Constants.SUBJECTID;
				reloadurl = url;
				webviewqz.loadUrl(url);
			}
		}else {
			String url = Constants.API_HELP;
			url = url + "?" + "userId=" + Constants.ID + "&subjectId=" + Constants.SUBJECTID;
			reloadurl = url;
			webviewqz.loadUrl(url);
		}					
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webviewqz != null) {
			webviewqz.removeAllViews();
			webviewqz.destroy();  
		}
	}

	@Override
	public int getViewId() {
		return R.layout.wm_qiuzhu;
	}


	@Override
	public String getPageTitle() {
		return "";
	}
	
}
