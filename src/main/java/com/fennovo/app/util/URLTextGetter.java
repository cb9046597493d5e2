/*
 * Holds a TextView, a source string and a context. Its only working part is a Handler that shows a
 * Spanned in the TextView; run does nothing.
 */
package com.fennovo.app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Spanned;
import android.view.Gravity;
import android.widget.TextView;

public class URLTextGetter implements Runnable {

	TextView tv;
	String source;
	Context context;

	public URLTextGetter(TextView tv, String source, Context context) {
		this.tv = tv;
		this.source = source;
		this.context = context;
	}

	/**
	 * This handler is tied to the constructing thread's looper. Message 3 must carry a Spanned in
	 * obj, and other what values are ignored.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				// Gravity is set before the text, so the new text lays out vertically centred at
				// once.
				tv.setGravity(Gravity.CENTER_VERTICAL);
				tv.setText((Spanned) msg.obj);
				break;
			}
		}

	};

	@Override
	public void run() {}
}
