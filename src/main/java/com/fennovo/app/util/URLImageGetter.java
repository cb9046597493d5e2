/*
 * Runnable holding an ImageView, context, source string, layout and width, with a Handler that
 * sets a received bitmap on the ImageView.
 */
package com.fennovo.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class URLImageGetter implements Runnable {

	/**
	 * 图片imageview
	 */
	ImageView iv;
	/**
	 * 这个上下文
	 */
	Context context;
	/**
	 * 地址
	 */
	String source;
	/**
	 * 线性布局
	 */
	LinearLayout ll;

	int mSYWidth;

	public URLImageGetter(Context context, ImageView iv, String source,
			LinearLayout ll, int mSYWidth) {
		this.iv = iv;
		this.context = context;
		this.source = source;
		this.ll = ll;
		this.mSYWidth = mSYWidth;
	}

	Bitmap bt;

	/**
	 * Built with no Looper, this Handler uses the constructing thread's Looper, so handleMessage
	 * runs on that thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only what == 3 is handled; msg.obj must be a Bitmap, or the cast throws
			// ClassCastException.
			case 3:
				iv.setImageBitmap((Bitmap) msg.obj);
				break;
			}
		}

	};

	@Override
	public void run() {}
}
