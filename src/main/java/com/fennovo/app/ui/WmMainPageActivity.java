/*
 * Shows the home page for the current user and subject in a WebView, with a JavaScript bridge
 * named "contact" for dialogs, history and opening WmSecondActivity on a URL chosen by the page.
 * onCreate calls initWithApiKey, sets Constants.PAGE_NUM to "1" and prepares the WebView. Each
 * onResume starts a NewsAsyncTask with the stored READ_NEWSID value and reloads the page, so the
 * page refreshes whenever the activity returns to the front. The activity also answers two
 * TwoDialog prompts, one for an update and one for sharing, and the SharedDialog choice. Weibo
 * share results arrive through onNewIntent.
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

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.media.UMImage;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;
import com.fennovo.app.R;
import com.fennovo.app.WmBaseActivity;
import com.fennovo.app.YJFApp;
import com.fennovo.app.common.Common;
import com.fennovo.app.common.Constants;
import com.fennovo.app.ui.adapter.WmSubjectAdapter;
import com.fennovo.app.ui.view.AnimDialog;
import com.fennovo.app.ui.view.SharedDialog;
import com.fennovo.app.ui.view.TwoDialog;
import com.fennovo.app.util.PreferenceUtils;
import com.fennovo.app.util.Shared;

/**
 * 主页
 */
@SuppressLint(value ={"JavascriptInterface","SetJavaScriptEnabled"})
public class WmMainPageActivity extends WmBaseActivity implements TwoDialog.OnBtnClickListener, IWeiboShareCallback, SharedDialog.OnSelectedListener, AdapterView.OnItemClickListener{
	private WebView webviewzy;
	long exitTime = 0;
	private IWeiboShareAPI api;
	// Update details that onYesClick passes to UmengUpdateAgent.startDownload; they must be set
	// before the update prompt's yes button is pressed.
	UpdateResponse response;
	// update and share are the two TwoDialog prompts. The click handlers tell them apart by
	// TwoDialog.Identifier, and onDestroy dismisses whichever is still showing.
	TwoDialog update;
	TwoDialog share;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initWithApiKey();
		Constants.PAGE_NUM="1";
		setContentView();
		bottomMenu();
		init();
	}
	
	private void init() {
		webviewzy = (WebView) findViewById(R.id.webviewzy);
		webviewzy.setHorizontalScrollBarEnabled(false);
		webviewzy.setVerticalScrollBarEnabled(false);
		webviewzy.getSettings().setDefaultTextEncodingName("utf-8");
		webviewzy.getSettings().setJavaScriptEnabled(true);// 设置使能够解析js
		webviewzy.setSaveEnabled(false);
		webviewzy.addJavascriptInterface(new ContactPlugin(), "contact");// 绑定js
		webviewzy.setWebViewClient(new WmWebViewClient());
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
					// Any earlier dialog is dismissed before the field is replaced, so only one
					// loading dialog is ever on screen.
					if (dialog != null) {
						dialog.dismiss();
					}
					dialog = new AnimDialog(WmMainPageActivity.this, R.style.Dialog);
					dialog.setCancelable(false);
					dialog.show();
				}
			});
		}
		
		@JavascriptInterface
		public void goMainPage() {
			Intent intent = new Intent();
			// Starts a new instance of this same activity and finishes the current one, so
			// onResume loads the home page again.
			intent.setClass(WmMainPageActivity.this, WmMainPageActivity.class);
			startActivity(intent);
			finish();
		}
		
		@JavascriptInterface
		public void goBack() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					webviewzy.goBack();
				}
			});
		}
		
		@JavascriptInterface
		public void goSecond(String url) {
			Intent intent = new Intent();
			intent.putExtra("url", url);
			intent.setClass(WmMainPageActivity.this, WmSecondActivity.class);
			startActivity(intent);
		}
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

	
	@Override
	public int getViewId() {
		return R.layout.wm_shouye;
	}

	@Override
	public String getPageTitle() {
		return "";
	}
	
	private void exitApp() {
		// Same two-press rule as the help screen: a press more than 2000 ms after the last toast
		// only shows it again, a quicker one finishes all listed activities and ends the process.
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
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		NewsAsyncTask mesTask = new NewsAsyncTask();
		String news = "";
		// The stored READ_NEWSID string, or empty when none was saved, is the task's single
		// argument.
		news = PreferenceUtils.getString(WmMainPageActivity.this, "READ_NEWSID", news);
		mesTask.execute(new String[] {news});
		
		Bundle bd = getIntent().getExtras();
		if (bd != null) {
			String error = bd.getString("error");
			// An "error" extra equal to "error" shows the bundled network error page; otherwise
			// the home URL is built from ID and SUBJECTID, e.g.
			// API_MAIN_PAGE?user_id=7&subject_id=27.
			if (error != null && error.equals("error")) {
				webviewzy.loadUrl("file:///android_asset/network.html");
			} else {
				String url = Constants.API_MAIN_PAGE;
				url = url + "?" + "user_id=" + Constants.ID + "&subject_id=" + Constants.SUBJECTID;
				webviewzy.loadUrl(url);
			}
		} else {
			String url = Constants.API_MAIN_PAGE;
			url = url + "?" + "user_id=" + Constants.ID + "&subject_id=" + Constants.SUBJECTID;
			webviewzy.loadUrl(url);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (update != null && update.isShowing()) {
			update.dismiss();
		}
		if (share != null && share.isShowing()) {
			share.dismiss();
		}
		if (webviewzy != null) {
			webviewzy.removeAllViews();
			webviewzy.destroy();  
		}
	}
	
	@Override
	public void onYesClick(TwoDialog.Identifier id) {
		switch (id) {
		case UMENG_UPDATE:
			update.dismiss();
			// Starts the download with the response kept in the field.
			UmengUpdateAgent.startDownload(this, response);
			break;
		case SHARE:
			share.dismiss();
			// Yes on the share prompt opens the target picker, and this activity receives the
			// choice in onSelected.
			SharedDialog shared = new SharedDialog(this);
			shared.show();
			shared.setSelectedListener(this);
			break;
		default:
			break;
		}
	}

	@Override
	public void onNoClick(TwoDialog.Identifier id) {
		switch (id) {
		case UMENG_UPDATE:
			update.dismiss();
			break;
		case SHARE:
			share.dismiss();
			// No on the share prompt also calls YJFApp.am.exitActivity.
			YJFApp.am.exitActivity();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public IWeiboShareAPI getIWeiboShareAPI() {
		return api;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (api != null) {
			// api stays null until setIWeiboShareAPI is called, and until then incoming intents
			// are not passed on.
			api.handleWeiboResponse(intent, this);
		}
	}

	@Override
	public void onResponse(BaseResponse response) {
		Common.handleWeiboResponse(this, response);
	}

	@Override
	public void setIWeiboShareAPI(IWeiboShareAPI shareAPI) {
		api = shareAPI;
	}
	
	private CharSequence getRandomShareContent() {
		CharSequence[] array = getResources().getTextArray(R.array.first_exit);
		// Math.random() times (length - 1), rounded, gives an index from 0 to length - 1; e.g.
		// with 5 lines, 0.6 × 4 = 2.4 rounds to index 2.
		return array[(int) Math.round(Math.random() * (array.length - 1))];
	}
	@Override
	public void onSelected(int position) {
		Shared shared = new Shared(this, UMServiceFactory.getUMSocialService("com.umeng.share"));
		String shareContent = getRandomShareContent().toString();
		// Positions 0 to 3 pick, in order, WeChat friends, QQ, QZone and Sina Weibo, all with the
		// same random text, title, link and launcher image; other positions do nothing. The Weibo
		// call also passes this activity as its callback.
		switch (position) {
		case 0:
			shared.shareWXFriends(shareContent, "高考易加分", "http://a.app.qq.com/o/simple.jsp?pkgname=com.fennovo.app", new UMImage(
					this, R.drawable.ic_launcher_bg));
			break;
		case 1:
			shared.shareQQ(shareContent, "高考易加分", "http://a.app.qq.com/o/simple.jsp?pkgname=com.fennovo.app", new UMImage(this,
					R.drawable.ic_launcher_bg));
			break;
		case 2:
			shared.shareQZone(shareContent, "高考易加分", "http://a.app.qq.com/o/simple.jsp?pkgname=com.fennovo.app", new UMImage(this,
					R.drawable.ic_launcher_bg));
			break;
		case 3:
			shared.shareSinaWeibo(shareContent, "高考易加分", "http://a.app.qq.com/o/simple.jsp?pkgname=com.fennovo.app", new UMImage(this,
					R.drawable.ic_launcher_bg), this, null);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		slidingDrawer.animateClose();
		sAdapter = new WmSubjectAdapter(this, WmMainPageActivity.this);
		lv_subject.setAdapter(sAdapter);
		// Same subject mapping as the help screen: 0 gives math, 28 or 27 by SUBFLAG, then 1 gives
		// 31 and 2 gives 30; other positions keep SUBJECTID.
		switch (position) {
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
		
		// Reloads the home page for the newly chosen subject.
		String url = Constants.API_MAIN_PAGE;
		url = url + "?" + "user_id=" + Constants.ID + "&subject_id=" + Constants.SUBJECTID;
		webviewzy.loadUrl(url);
	}
}
