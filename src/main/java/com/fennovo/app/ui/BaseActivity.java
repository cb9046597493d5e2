/*
 * Base activity that registers each instance with YJFApp.am, runs the analytics page hooks and
 * shows an update dialog on a "NEW_VERSION" broadcast. The receiver is created once, registered in
 * each onResume with Constants.BROADCAST_PERMISSION and unregistered in each onPause, so it is
 * only active while the activity is in the foreground. The dialog buttons dismiss it, and the yes
 * button starts the download of the response kept by the receiver. onDestroy dismisses a showing
 * dialog and cancels the last toast.
 */
package com.fennovo.app.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;
import com.fennovo.app.YJFApp;
import com.fennovo.app.common.Constants;
import com.fennovo.app.ui.view.TwoDialog;
import com.fennovo.app.util.ActivityManager;

public class BaseActivity extends Activity implements TwoDialog.OnBtnClickListener{
	TwoDialog dialog;
	UpdateResponse response;
	BroadcastReceiver receiver;
	Toast lastToast;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		YJFApp.am.addActivity(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key exits through the manager, recreating it first if it is null; the method
		// returns false for every key, reporting the event as not handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (YJFApp.am == null) {
				YJFApp.am = ActivityManager.getActivityManager();
			}
			YJFApp.am.exitActivity(this);
		}
		return false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		MobclickAgent.onPageStart(getClass().getName());
		MobclickAgent.onResume(this);
		if (receiver == null) {
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// The dialog shows the release from the extra "updateResponse", and keeps it for the download.
					dialog = TwoDialog.createUmengUpdateDialog(BaseActivity.this, BaseActivity.this, response = (UpdateResponse) intent.getSerializableExtra("updateResponse"));
				}
			};
		}
		// Registration is paired with the unregister in onPause, so the receiver is never
		// registered twice.
		registerReceiver(receiver, new IntentFilter("NEW_VERSION"), Constants.BROADCAST_PERMISSION, null);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getName());
		MobclickAgent.onPause(this);
		StatService.onPause(this);
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	@Override
	public void onYesClick(TwoDialog.Identifier id) {
		// dialog and response are assigned together by the receiver, so the download uses the
		// release from the latest broadcast.
		if (id == TwoDialog.Identifier.UMENG_UPDATE) {
			dialog.dismiss();
			UmengUpdateAgent.startDownload(this, response);
		}
	}

	@Override
	public void onNoClick(TwoDialog.Identifier id) {
		if (id == TwoDialog.Identifier.UMENG_UPDATE) {
			dialog.dismiss();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if(lastToast != null){
			lastToast.cancel();
		}
	}
	
	/**
	 * Cancels the previous toast first so only the newest message is on screen; onDestroy cancels
	 * the last one.
	 */
	public void makeToast(String msg){
		if(lastToast != null){
			lastToast.cancel();
		}
		lastToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		lastToast.show();
	}
}
