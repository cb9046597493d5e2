/*
 * Draws a progress ring: an arc of the configured stroke width that starts at the top and sweeps
 * clockwise in proportion to current over maximum progress. After each draw it calls an
 * OnDrawnListener with its parent and itself. A no-op listener is installed at construction and by
 * removeOnDrawnListener, so odl is null only if null is passed to setOnDrawListener.
 */
package com.fennovo.app.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.fennovo.app.R;

public class CircleProgressView extends LinearLayout {

	private float mRadius;
	private Paint mPaint;
	private float mCircleProgressWidth;
	private RectF oval;
	private int mMaxProgress;
	private int mCurProgress;
Canvas blank;
	public interface OnDrawnListener {
		void onCircleDrawn(ViewParent parent, CircleProgressView v);
	}

	OnDrawnListener odl;

	public void setOnDrawListener(OnDrawnListener listener) {
		odl = listener;
	}

	public CircleProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// A layout skips its own onDraw unless told otherwise, and the ring has no background.
		setWillNotDraw(false);
		initAttrs(context, attrs);
		mPaint = new Paint();
		oval = new RectF();
		mMaxProgress = 100;
		odl = new OnDrawnListener() {

			@Override
			public void onCircleDrawn(ViewParent parent, CircleProgressView v) {

			}
		};
		
	}

	public CircleProgressView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleProgressView(Context context) {
		this(context, null, 0);
	}

	private void initAttrs(Context context, AttributeSet attrs) {
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CircleProgress);
		mCircleProgressWidth = array.getDimension(1, 15.0F);
		mMaxProgress = array.getInteger(2, 100);
		mCurProgress = array.getInteger(3, 0);
		array.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int centre = getWidth() / 2;
		// The radius is pulled in by half the stroke so the stroke fits inside the width. Width
		// 200 and stroke 15 give centre 100, radius 92.5 and an oval from 7.5 to 192.5 on both
		// axes; both axes are taken from the width.
		mRadius = centre - mCircleProgressWidth / 2F;
		mPaint.setColor(getResources().getColor(R.color.list_orange_text_color));
		mPaint.setStrokeWidth(mCircleProgressWidth);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setAntiAlias(true);
		oval.set(centre - mRadius, centre - mRadius, centre + mRadius, centre + mRadius);

		// A zero max is replaced before the division below, which would otherwise divide by zero.
		if (mMaxProgress == 0) {
			setMaxProgress(90);
		}

		// 270 degrees is the top of the circle. The sweep uses integer division: 25 of 100 gives
		// 9000 / 100 = 90 degrees, and 1 of 3 gives 120.
		canvas.drawArc(oval, 270F, (mCurProgress * 360) / mMaxProgress, false, mPaint);
		odl.onCircleDrawn(getParent(), this);
	}

	public int getMaxProgress() {
		return mMaxProgress;
	}

	public void setMaxProgress(int mMaxProgress) {
		// Zero is stored as 100 so the sweep division keeps a non-zero divisor.
		this.mMaxProgress = mMaxProgress == 0 ? 100 : mMaxProgress;
	}

	public int getCurProgress() {
		return mCurProgress;
	}

	public float getRadius() {
		return mRadius;
	}

	public void setCurProgress(int mCurProgress) {
		// No redraw is requested; the new value appears on the next draw, e.g. after invalidate().
		this.mCurProgress = mCurProgress;
	}

	public void removeOnDrawnListener() {
		odl = new OnDrawnListener() {

			@Override
			public void onCircleDrawn(ViewParent parent, CircleProgressView v) {

			}
		};		
	}
}
