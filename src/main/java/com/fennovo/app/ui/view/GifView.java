/*
 * Draws one bitmap stretched to fill the whole view, ignoring its aspect ratio, with bitmap
 * filtering for smoother scaling.
 */
package com.fennovo.app.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * Shows a decoded image (a GIF's first frame) scaled to the view's bounds.
 */
public class GifView extends View {
	private Bitmap bitmap;
	private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private Rect dst = new Rect();

	public GifView(Context context, Bitmap bitmap) {
		super(context);
		this.bitmap = bitmap;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap != null && !bitmap.isRecycled()) {
			// dst is reused on every draw to avoid allocating; a null source rectangle means the
			// whole bitmap.
			dst.set(0, 0, getWidth(), getHeight());
			canvas.drawBitmap(bitmap, null, dst, paint);
		}
	}
}
