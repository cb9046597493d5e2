// Stand-in for the AMap location SDK: there is no location service here, so each request is
// answered once, on the main thread, with no fix (a null location), unless its listener was
// removed first.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationManagerProxy {
	private AMapLocationListener mListener;

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy();
	}

	public void setGpsEnable(boolean enable) {
	}

	/**
	 * Provider, minTime and minDistance are ignored here; the SDK uses them to choose the fix
	 * source and the spacing of repeated fixes.
	 */
	public void requestLocationUpdates(String provider, long minTime, float minDistance,
			AMapLocationListener listener) {
		mListener = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onLocationChanged((AMapLocation) null);
				}
			}
		});
	}

	public void removeUpdates(AMapLocationListener listener) {
		if (mListener == listener) {
			mListener = null;
		}
	}

	public void destory() {
		mListener = null;
	}
}
