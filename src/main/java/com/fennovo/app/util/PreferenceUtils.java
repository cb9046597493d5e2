/*
 * Static getters and setters for one private SharedPreferences file named by NAME, plus a reader
 * for the application's manifest meta-data.
 */
package com.fennovo.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 本地设置，全部存在同一个 SharedPreferences 文件里
 */
public class PreferenceUtils {

	private static final String NAME = "fennovo";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	public static void putString(Context context, String key, String value) {
		// commit() writes synchronously, so every put blocks the calling thread until the value is
		// on disk.
		prefs(context).edit().putString(key, value).commit();
	}

	/**
	 * Reading a key that was stored under another type throws ClassCastException, so each key must
	 * keep one type.
	 */
	public static int getInt(Context context, String key, int defValue) {
		return prefs(context).getInt(key, defValue);
	}

	public static void putInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}

	public static long getLong(Context context, String key, long defValue) {
		return prefs(context).getLong(key, defValue);
	}

	public static void putLong(Context context, String key, long value) {
		prefs(context).edit().putLong(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	public static void clear(Context context) {
		// Removes every key in the file at once.
		prefs(context).edit().clear().commit();
	}

	/** 读应用的 meta-data */
	public static String getMetaValue(Context context, String name) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			// Numeric meta-data values come back as Integer or Float in the Bundle, so getString
			// returns null for them, just as it does for a missing key or package.
			return meta == null ? null : meta.getString(name);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
