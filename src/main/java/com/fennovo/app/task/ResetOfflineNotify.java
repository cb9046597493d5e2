/*
 * A timer job that posts the given notification under id 9 when one was supplied and resets the
 * saved offline_schedule value to 0. It then cancels itself and releases the offline-notify timer
 * from TimerPool, so it runs only once.
 */
package com.fennovo.app.task;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.fennovo.app.util.PreferenceUtils;
import com.fennovo.app.util.TimerPool;

import java.util.TimerTask;

public class ResetOfflineNotify extends TimerTask {

	Context context;
	Notification notif;

	public ResetOfflineNotify(Context context, Notification notif) {
		this.context = context;
		this.notif = notif;
	}

	@Override
	public void run() {
		if (notif != null) {
			NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.notify(9,notif);
		}
		PreferenceUtils.putLong(context, "offline_schedule", 0L);
		// 取消并释放定时

		cancel();

		TimerPool.cancelTimer(TimerPool.Identifier.OFFLINE_NOTIFY_TIMER);
	}
}
