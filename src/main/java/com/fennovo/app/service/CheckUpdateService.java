/*
 * Started service that runs one Umeng update check and stops itself afterwards. When a newer
 * version is reported, it broadcasts the response with action NEW_VERSION, limited to receivers
 * holding the app's broadcast permission.
 */
package com.fennovo.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;
import com.fennovo.app.common.Common;
import com.fennovo.app.common.Constants;

public class CheckUpdateService extends Service implements UmengUpdateListener {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int r = super.onStartCommand(intent, flags, startId);
		boolean netAvailable = Common.isNetworkConnected(this);
		// When online, the check is limited to Wi‑Fi, the library's own popup is turned off, and
		// this service receives the result through onUpdateReturned.
		if(netAvailable){
			UmengUpdateAgent.setUpdateOnlyWifi(true);
			UmengUpdateAgent.setUpdateAutoPopup(false);
			UmengUpdateAgent.setUpdateListener(this);
		}else{
			stopSelf();
		}
		UmengUpdateAgent.update(this);
		return r;
	}

	@Override
	public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
		switch (updateStatus) {
		case UpdateStatus.Yes:
			Intent intent = new Intent();
			intent.putExtra("updateResponse", updateInfo);
			intent.setAction("NEW_VERSION");
			sendBroadcast(intent, Constants.BROADCAST_PERMISSION);
			break;
		}
		// This runs for every status, so the service stops after any reply, not only after a new
		// version is found.
		stopSelf();
	}

}
