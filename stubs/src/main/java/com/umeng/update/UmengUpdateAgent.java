// Stand-in for the Umeng update SDK: every check reports that no newer version exists; nothing is
// downloaded.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
	private static UmengUpdateListener sListener;

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		sListener = listener;
	}

	public static void update(Context context) {
		if (sListener != null) {
			sListener.onUpdateReturned(UpdateStatus.No, null);
		}
	}

	public static void startDownload(Context context, UpdateResponse response) {
	}
}
