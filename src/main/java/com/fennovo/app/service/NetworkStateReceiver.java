/*
 * Each broadcast goes to one of the two abstract callbacks. Which one is decided by asking
 * Common.isNetworkConnected when the broadcast arrives, not by the intent's extras. Subclasses get
 * the original context and intent unchanged.
 */
package com.fennovo.app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fennovo.app.common.Common;

/**
 * Registered for the connectivity change action; tells each change to the subclass as connected
 * or disconnected.
 */
public abstract class NetworkStateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Common.isNetworkConnected(context)) {
			onNetworkConnected(context, intent);
		} else {
			onNetworkDisconnected(context, intent);
		}
	}

	protected abstract void onNetworkConnected(Context context, Intent intent);

	protected abstract void onNetworkDisconnected(Context context, Intent intent);
}
