// Stand-in for the Umeng update SDK. Umeng's update server can't be had, so the check asks the app's
// backend (Constants.API_HOST + "/api/update") for the latest published release and compares its
// versionCode with the installed one. startDownload is a plain stand-in: no APK is fetched.
package com.umeng.update;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.fennovo.app.common.Constants;
import com.fennovo.app.http.HttpRequest;

import org.json.JSONObject;

public class UmengUpdateAgent {
	private static UmengUpdateListener sListener;
	private static boolean sOnlyWifi;

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		sOnlyWifi = onlyWifi;
	}

	/**
	 * Ignored: no dialog is ever shown here, while the SDK pops up its own update dialog when this
	 * is true.
	 */
	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		sListener = listener;
	}

	/** Checks on a background thread; the listener hears Yes, No, NoneWifi or Timeout on the main thread. */
	public static void update(final Context context) {
		final UmengUpdateListener listener = sListener;
		// With no listener the check is skipped entirely, as nothing else here would show its
		// result.
		if (listener == null) {
			return;
		}
		NetworkInfo net = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (sOnlyWifi && (net == null || net.getType() != ConnectivityManager.TYPE_WIFI)) {
			report(listener, UpdateStatus.NoneWifi, null);
			return;
		}
		new Thread(() -> {
			int status;
			UpdateResponse response = null;
			try {
				JSONObject release = new JSONObject(HttpRequest.doGet(Constants.API_HOST + "/api/update", null)).getJSONObject("data");
				int installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
				status = release.getInt("versionCode") > installed ? UpdateStatus.Yes : UpdateStatus.No;
				if (status == UpdateStatus.Yes) {
					response = new UpdateResponse();
					response.version = release.getString("versionName");
					response.updateLog = release.getString("updateLog");
				}
			} catch (Exception e) {
				// Any failure, such as a bad reply, a missing field or an unknown package, is
				// reported as Timeout, not only a real timeout.
				status = UpdateStatus.Timeout;
			}
			report(listener, status, response);
		}).start();
	}

	private static void report(UmengUpdateListener listener, int status, UpdateResponse response) {
		new Handler(Looper.getMainLooper()).post(() -> listener.onUpdateReturned(status, response));
	}

	public static void startDownload(Context context, UpdateResponse response) {
	}
}
