/*
 * String.valueOf turns a null message into the text "null" before it is logged.
 */
package com.fennovo.app.log;

/**
 * 日志
 */
public class Log {

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}
}
