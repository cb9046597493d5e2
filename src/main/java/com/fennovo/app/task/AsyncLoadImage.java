/*
 * doInBackground makes a fresh ImageFileCache, and its getBitmap(url) result is passed to
 * onPostExecute. The listener is read only after loading, so it can be set at any time before the
 * task finishes.
 */
package com.fennovo.app.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.fennovo.app.util.ImageFileCache;

/**
 * Loads the image at a URL off the main thread, through the file cache, and hands the bitmap to
 * the listener on the main thread. Nothing is handed over when loading fails.
 */
public class AsyncLoadImage extends AsyncTask<Void, Void, Bitmap> {
	protected Context context;
	protected String url;
	private OnBitmapListener listener;

	public AsyncLoadImage(Context context, String url) {
		super();
		this.context = context;
		this.url = url;
	}

	public void setListener(OnBitmapListener listener) {
		this.listener = listener;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		return new ImageFileCache().getBitmap(url);
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		if (result != null && listener != null) {
			listener.setBitmap(result);
		}
	}

	public interface OnBitmapListener {
		void setBitmap(Bitmap bitmap);
	}
}
