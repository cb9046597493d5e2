/*
 * Shows the question-practice page for the current user and subject in a WebView, inside the
 * bottom menu and subject drawer of WmBaseActivity. Creation configures the WebView and starts
 * NewsAsyncTask with the READ_NEWSID preference. The page itself is loaded in onResume, so each
 * return to the activity reloads Constants.API_DOQUESTION with user_id and subject_id. With no
 * network, refreshOfflinePage runs instead of or after that load. Page scripts reach the contact
 * bridge, whose goSecond opens one of four practice modes in WmSecondActivity, and the back key
 * needs two presses within two seconds to exit.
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
import com.fennovo.app.util.PreferenceUtils;

@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
public class WmDoQuestionActivity extends WmBaseActivity {
	
	long exitTime = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Constants.PAGE_NUM = "2";
		setContentView();
		bottomMenu();
		init();
		NewsAsyncTask mesTask = new NewsAsyncTask();
		// The stored news id defaults to an empty string when the preference is absent.
		String news = PreferenceUtils.getString(this, "READ_NEWSID", "");
		mesTask.execute(news);
	}
	
	private void init() {
		webviewzt = (WebView) findViewById(R.id.webviewzt);
		webviewzt.setHorizontalScrollBarEnabled(false);
		webviewzt.setVerticalScrollBarEnabled(false);
		webviewzt.getSettings().setDefaultTextEncodingName("utf-8");
		webviewzt.getSettings().setJavaScriptEnabled(true);
		webviewzt.setSaveEnabled(false);
		// Same bridge name as the data page, so page scripts call contact.goSecond and the other
		// methods the same way.
		webviewzt.addJavascriptInterface(new ContactPlugin(), "contact");
		webviewzt.setWebViewClient(new WmWebViewClient());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Every back event is consumed; only a first, non-repeated down press reaches exitApp.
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
		// The first press records its time; a second press less than 2000 ms later finishes the
		// listed activities and ends the process.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(this, R.string.press_again_exit, Toast.LENGTH_SHORT)
					.show();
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
	
	// Called from the page's JavaScript on a WebView thread; only openDialog and goBack move their
	// work to the UI thread.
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
					if (dialog != null) {
						dialog.dismiss();
					}
					dialog = new AnimDialog(WmDoQuestionActivity.this, R.style.Dialog);
					dialog.setCancelable(false);
					dialog.show();
				}
			});
		}

		@JavascriptInterface
		public void goMainPage() {
			Intent intent = new Intent();
			intent.setClass(WmDoQuestionActivity.this, WmMainPageActivity.class);
			startActivity(intent);
			WmDoQuestionActivity.this.finish();
		}

		@JavascriptInterface
		public void goBack() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					webviewzt.goBack();
				}
			});
		}

		/**
		 * page selects the target: 1 online, 2 the bundled offline index with an offlist extra, 3
		 * full and 4 wrong-question URLs from Constants; any other value leaves url empty and only
		 * shows a toast.
		 */
		@JavascriptInterface
		public void goSecond(int page) {
			String url = "";
			Intent intent = new Intent();
			switch (page) {
			case 1:
				url = Constants.API_DO_ONLINE;
				break;
			case 2:
				url = "file:///android_asset/offline_index.html";
				intent.putExtra("offlist", "offlist");
				break;
			case 3:
				url = Constants.API_DO_FULL;
				break;
			case 4:
				url = Constants.API_DO_WRONG;
				break;
			default:
				break;
			}
			if (!url.equals("")) {
				// The same query is appended to every choice, the local file included: e.g. page 3
				// with ID 5 and SUBJECTID 30 gives API_DO_FULL?user_id=5&subject_id=30.
				url += "?";
				url += "user_id=" + Constants.ID + "&subject_id="+Constants.SUBJECTID;
				intent.putExtra("url", url);
				intent.setClass(WmDoQuestionActivity.this, WmSecondActivity.class);
				// Started with request code 13; onActivityResult only passes the result on to the
				// superclass.
				startActivityForResult(intent, 13);
			} else {
				makeToast("传送地址为空，请重新操作");
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions other than 0 to 2 keep the previous SUBJECTID.
		slidingDrawer.animateClose();
		sAdapter=new WmSubjectAdapter(this, this);
		lv_subject.setAdapter(sAdapter);
		switch(position)
		{
		case 0:
			txt_subject.setText("数学");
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
		// Offline, a subject change is handled by refreshOfflinePage instead of loading the remote
		// URL.
		if (!Constants.isNetworkAvailable(context)) {
			refreshOfflinePage();
		} else {
			String url = Constants.API_DOQUESTION;
			url += "?";
			url += "user_id=" + Constants.ID + "&subject_id="+Constants.SUBJECTID;
			webviewzt.loadUrl(url);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The launching intent's extras are read on every resume, so an error extra keeps applying
		// until the intent changes.
		Bundle bd = getIntent().getExtras();
		if (bd != null) {
			String error = bd.getString("error");
			if (error != null && error.equals("error")) {
				// With the error extra and no network, the bundled offline page is loaded and
				// refreshed; with a network the normal URL loads.
				if (!Constants.isNetworkAvailable(context)) {
					webviewzt.loadUrl("file:///android_asset/offline_netover.html");
					refreshOfflinePage();
				} else {
					String url = Constants.API_DOQUESTION;
					url += "?";
					url += "user_id=" + Constants.ID + "&subject_id="+Constants.SUBJECTID;
					webviewzt.loadUrl(url);
				}
			} else {
				String url = Constants.API_DOQUESTION;
				url += "?";
				url += "user_id=" + Constants.ID + "&subject_id="+Constants.SUBJECTID;
				webviewzt.loadUrl(url);
			}
		} else {
			String url = Constants.API_DOQUESTION;
			url += "?";
			url += "user_id=" + Constants.ID + "&subject_id="+Constants.SUBJECTID;
			webviewzt.loadUrl(url);
		}
		// This check runs after whichever load happened above, so offline the refresh also follows
		// a remote load, and in the error case above it runs a second time.
		if (!Constants.isNetworkAvailable(context)) {
			refreshOfflinePage();
		}
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		if(webviewzt != null) 
		{
			// Cleanup follows super.onDestroy: child views are removed, then the WebView is
			// destroyed.
			webviewzt.removeAllViews();
			webviewzt.destroy();
		}
	}
	
	@Override
	public int getViewId(){
		return R.layout.wm_zuoti;
	}
	
	@Override
	public String getPageTitle(){
		return "";
	}
}
