/*
 * Shows the data page for the current user and subject in a WebView, inside the bottom menu and
 * subject drawer that WmBaseActivity supplies. The page address is Constants.API_DATA with userId
 * and subjectId taken from Constants. If the launching intent carries error set to "error", a
 * bundled network page is loaded instead. Choosing a subject in the drawer rewrites
 * Constants.SUBJECTID and reloads the page, and scripts in the page drive dialogs and navigation
 * through the contact bridge. The back key is taken over by a press-twice-to-exit check.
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
import android.widget.ImageView;
import android.widget.Toast;

import com.fennovo.app.R;
import com.fennovo.app.WmBaseActivity;
import com.fennovo.app.YJFApp;
import com.fennovo.app.common.Constants;
import com.fennovo.app.ui.adapter.WmSubjectAdapter;
import com.fennovo.app.ui.view.AnimDialog;

@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
public class WmDataActivity extends WmBaseActivity {
	private WebView webviewzl;
	long exitTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The shared page number is set before the base layout and bottom menu calls run.
		Constants.PAGE_NUM = "3";
		setContentView();
		bottomMenu();
		init();
	}

	private void init() {
		webviewzl = (WebView) findViewById(R.id.webviewzl);
		btn_set = (ImageView) findViewById(R.id.btn_back);
		webviewzl.setHorizontalScrollBarEnabled(false);
		webviewzl.setVerticalScrollBarEnabled(false);
		webviewzl.getSettings().setDefaultTextEncodingName("utf-8");
		webviewzl.getSettings().setJavaScriptEnabled(true);
		webviewzl.setSaveEnabled(false);
		// Exposes ContactPlugin's annotated methods to the page's JavaScript as the object
		// contact.
		webviewzl.addJavascriptInterface(new ContactPlugin(), "contact");
		webviewzl.setWebViewClient(new WmWebViewClient());
		Bundle bd = getIntent().getExtras();
		if (bd != null) {
			String error = bd.getString("error");
			// Only the exact value "error" selects the bundled page; any other or missing value
			// loads the remote one.
			if (error != null && error.equals("error")) {
				webviewzl.loadUrl("file:///android_asset/network.html");
			} else {
				String url = Constants.API_DATA;
				url += "?";
				// E.g. with ID 5 and SUBJECTID 31 the address ends in ?userId=5&subjectId=31; the
				// values are appended without encoding.
				url += "userId=" + Constants.ID + "&subjectId="+Constants.SUBJECTID;
				webviewzl.loadUrl(url);
			}
		} else {
			String url = Constants.API_DATA;
			url += "?";
			url += "userId=" + Constants.ID + "&subjectId="+Constants.SUBJECTID;
			webviewzl.loadUrl(url);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Both the down and up events of the back key are consumed by returning true, so the
		// default finish never runs; only the first down event, not auto-repeats, counts as a
		// press.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				exitApp();
			}
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	private void exitApp() {
		// exitTime holds the previous press: starting from 0, a press at 10000 ms shows the toast
		// and stores 10000, a second at 11500 ms is within 2000 and exits, while one at 12500 ms
		// would only show the toast again.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(this, R.string.press_again_exit, Toast.LENGTH_SHORT)
					.show();
			exitTime = System.currentTimeMillis();
		} else {
			// Exiting finishes each activity in the shared list, then calls the activity manager's
			// exit, then ends the process.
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
		// The adapter is rebuilt on every selection; positions other than 0 to 2 leave SUBJECTID
		// as it was but still reload the page.
		slidingDrawer.animateClose();
		sAdapter=new WmSubjectAdapter(this, this);
		lv_subject.setAdapter(sAdapter);
		switch(position)
		{
		case 0:
			txt_subject.setText("数学");
			// Position 0 picks one of two ids depending on Constants.SUBFLAG.
			if(Constants.SUBFLAG.equals("文")){
				Constants.SUBJECTID="28";
			}else{
				Constants.SUBJECTID="27";
			}
			break;
		case 1:
			txt_subject.setText("物理");
			Constants.SUBJECTID="31";
			break;
		case 2:
			txt_subject.setText("化学");
			Constants.SUBJECTID="30";
			break;
		}
		String url = Constants.API_DATA;
		url += "?";
		url += "userId=" + Constants.ID + "&subjectId="+Constants.SUBJECTID;
		webviewzl.loadUrl(url);
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		if(webviewzl != null) 
		{
			// Child views are removed before destroy, and both run after the activity itself has
			// been torn down.
			webviewzl.removeAllViews();
			webviewzl.destroy();
		}
	}
	
	// Methods called from JavaScript run on a WebView thread, not the UI thread, which is why
	// openDialog and goBack post their work with runOnUiThread.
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
			intent.setClass(WmDataActivity.this, WmMainPageActivity.class);
			startActivity(intent);
			// This activity is finished after the main page starts, so it is not left underneath.
			WmDataActivity.this.finish();
		}

		@JavascriptInterface
		public void openDialog() {
			// Any dialog already showing is dismissed first, so the dialog field holds only the
			// newest non-cancelable dialog.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (dialog != null) {
						dialog.dismiss();
					}
					dialog = new AnimDialog(
							WmDataActivity.this, R.style.Dialog);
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
					webviewzl.goBack();
				}
			});
		}

		@JavascriptInterface
		public void goSecond(String url) {
			Intent intent = new Intent();
			// The url supplied by the page is passed unchanged as the url extra.
			intent.putExtra("url", url);
			intent.setClass(WmDataActivity.this, WmSecondActivity.class);
			startActivity(intent);
		}
	}
	
	@Override
	public int getViewId(){
		return R.layout.wm_ziliao;
	}
	
	@Override
	public String getPageTitle(){
		return "";
	}
}
