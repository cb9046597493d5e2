/*
 * Base for these screens. It registers each instance with the app's activity manager, hides the
 * soft keyboard on any touch-down, and starts and stops the analytics agents on resume and pause.
 * While resumed it listens for the "NEW_VERSION" broadcast, keeps the update response and shows a
 * two-button dialog whose yes button starts that download. makeToast keeps a single toast, so a
 * new message cancels the previous one.
 */
package com.fennovo.app.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;
import com.fennovo.app.YJFApp;
import com.fennovo.app.common.Constants;
import com.fennovo.app.ui.view.TwoDialog;
import com.fennovo.app.util.ActivityManager;

public class OldBaseActivity extends Activity implements TwoDialog.OnBtnClickListener {
	BroadcastReceiver receiver;
	UpdateResponse response;
	TwoDialog dialog;
	/**
	 * Static, so every subclass shares one keyboard manager, created on first use.
	 */
	public static InputMethodManager imm;
	Toast lastToast;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		YJFApp.am.addActivity(this);
	}

		/**
	 * 监听back
	 * 
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes this activity through the manager, which is recreated first if it was
		// cleared; returning false lets the key event continue to default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (YJFApp.am == null) {
				YJFApp.am = ActivityManager.getActivityManager();
			}
			YJFApp.am.exitActivity(this);
		}
		return false;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// The keyboard is hidden only when a focused view is attached to a window; other
			// touches pass through untouched.
			if (getCurrentFocus() != null&&getCurrentFocus().getWindowToken()!=null) {
				if(imm==null){
					imm=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				}
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 百度数据统计
		StatService.onResume(this);
		// 友盟
		MobclickAgent.onPageStart(this.getClass().getName());
		MobclickAgent.onResume(this);
		// Created once per instance and reused across resumes.
		if(receiver==null){
			receiver=new BroadcastReceiver(){

				@Override
				public void onReceive(Context context, Intent intent) {
					// A "NEW_VERSION" broadcast received while this activity is resumed shows
					// the update dialog for the release in "updateResponse", kept for the download.
					dialog=TwoDialog.createUmengUpdateDialog(OldBaseActivity.this, OldBaseActivity.this, response = (UpdateResponse) intent.getSerializableExtra("updateResponse"));
				}
				
			};
		}
		// Registered on every resume and removed in onPause, so the two calls must stay paired;
		// only broadcasts from senders holding Constants.BROADCAST_PERMISSION are delivered.
		registerReceiver(receiver, new IntentFilter("NEW_VERSION"), Constants.BROADCAST_PERMISSION, null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 友盟
		MobclickAgent.onPageEnd(this.getClass().getName());
		MobclickAgent.onPause(this);
		// 百度数据统计
		StatService.onPause(this);
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}
	
	
	@Override
	public void onYesClick(TwoDialog.Identifier id) {
		// Only the update dialog's identifier is handled, and the download uses the response
		// stored when that dialog was built.
		if(id==TwoDialog.Identifier.UMENG_UPDATE){
			dialog.dismiss();
			UmengUpdateAgent.startDownload(this, response);
		}
	}

	@Override
	public void onNoClick(TwoDialog.Identifier id) {
		if(id==TwoDialog.Identifier.UMENG_UPDATE){
			dialog.dismiss();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a dialog that is still showing and cancels any pending toast, so neither
		// outlives the activity.
		if(dialog!=null&&dialog.isShowing()){
			dialog.dismiss();
		}
		if(lastToast!=null){
			lastToast.cancel();
		}
	}
	
	public void makeToast(String msg) {
		if(lastToast!=null){
			lastToast.cancel();
		}
		lastToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		lastToast.show();
	}
}
