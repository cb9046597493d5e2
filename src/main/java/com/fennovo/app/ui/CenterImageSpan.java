/*
 * getSize reports the span's width and widens the line metrics to fit the drawable around the
 * text's centre. draw then shifts the canvas so the drawable's middle meets the line's middle.
 */
package com.fennovo.app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An ImageSpan drawn centred on the line vertically, instead of sitting on the baseline. A
 * drawable taller than the text makes the line tall enough to hold it.
 */
public class CenterImageSpan extends ImageSpan {

	public CenterImageSpan(Drawable d) {
		super(d);
	}

	public CenterImageSpan(Context context, int resourceId) {
		super(context, resourceId);
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end,
			Paint.FontMetricsInt fm) {
		Rect rect = getDrawable().getBounds();
		if (fm != null) {
			Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
			int drHeight = rect.bottom - rect.top;
			// centerY is the text's middle relative to the baseline. With ascent -30 and descent
			// 10 it is -10, and a 60px drawable then raises the ascent to -40 and the descent to
			// 20.
			int centerY = (pfm.ascent + pfm.descent) / 2;
			fm.ascent = Math.min(pfm.ascent, centerY - drHeight / 2);
			fm.descent = Math.max(pfm.descent, centerY + drHeight - drHeight / 2);
			fm.top = Math.min(pfm.top, fm.ascent);
			fm.bottom = Math.max(pfm.bottom, fm.descent);
		}
		// The width is rect.right, which equals the drawable's width when its bounds start at 0.
		return rect.right;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end,
			float x, int top, int y, int bottom, Paint paint) {
		Drawable d = getDrawable();
		Rect rect = d.getBounds();
		canvas.save();
		// The drawable's middle goes to the middle of the line.
		int transY = top + (bottom - top - (rect.bottom - rect.top)) / 2 - rect.top;
		canvas.translate(x, transY);
		d.draw(canvas);
		canvas.restore();
	}
}
