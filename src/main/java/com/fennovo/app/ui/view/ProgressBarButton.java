/*
 * A Button that paints a filled disc with a progress arc on top of its normal content. The disc is
 * centred at half the view width on both axes, so it fits a square view. setProgress stores a
 * clamped value and schedules a redraw, and onDraw turns that value into an arc sweep. Colours and
 * ring width start at zero, which is a fully transparent colour, until their setters are called.
 */
package com.fennovo.app.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.Button;

@SuppressLint("DrawAllocation")
public class ProgressBarButton extends Button {
	private Paint paint;

	private int circleColor; // 圆环的颜色
	private int circleProgressColor; // 圆环进度的颜色
	private float circleWidth;

	private int maxProgress; // 最大进度
	private int curProgress;

	public ProgressBarButton(Context context) {
		super(context, null, 0);
	}

	public ProgressBarButton(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	public ProgressBarButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int centre = getWidth() / 2; // 获取圆心的x坐标
		// The radius keeps half the stroke and a 5 px margin inside the width. For example, width
		// 100 and circleWidth 10 give centre 50 and radius (int)(50 - 5) - 5 = 40.
		int radius = (int) (centre - circleWidth / 2.0f) - 5; // 圆环的半径

		paint = new Paint();
		paint.setColor(circleColor);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(circleWidth); // 设置圆环的宽度
		paint.setAntiAlias(true); // 消除锯齿
		canvas.drawCircle(centre, centre, radius, paint); // 画出圆环
		// 画圆弧 ，画圆环的进度
		paint.setStrokeWidth(circleWidth); // 设置圆环的宽度
		paint.setColor(circleProgressColor); // 设置进度的颜色
		RectF oval = new RectF(centre - radius, centre - radius, centre
				+ radius, centre + radius); // 用于定义的圆弧的形状和大小的界限
		paint.setStyle(Paint.Style.STROKE);
		if (maxProgress > 0) {
			// The sweep starts at three o'clock, runs clockwise and uses integer maths, so
			// progress 1 of 3 gives 120 degrees. It is skipped when the maximum is 0, which would
			// divide by zero.
			canvas.drawArc(oval, 0, 360 * curProgress / maxProgress, false, paint); // 根据进度画圆弧
		}
	}

	public int getMaxProgress() {
		return maxProgress;
	}

	public void setMaxProgress(int max) {
		if (max < 0) {
			throw new IllegalArgumentException("最大值不能小于0");
		}
		this.maxProgress = max;
	}

	public synchronized int getProgress() {
		return curProgress;
	}

	public synchronized void setProgress(int progress) {
		if (progress < 0) {
			throw new IllegalArgumentException("当前进度不能小与0");
		}
		// Values above the maximum are clamped rather than rejected. postInvalidate lets this be
		// called from any thread.
		if (progress > maxProgress) {
			progress = maxProgress;
		}
		if (progress <= maxProgress) {
			this.curProgress = progress;
			postInvalidate();
		}
		
	}

	public int getCircleColor() {
		return circleColor;
	}

	public void setCircleColor(int circleColor) {
		this.circleColor = circleColor;
	}

	public int getCircleProgressColor() {
		return circleProgressColor;
	}

	public void setCircleProgressColor(int circleProgressColor) {
		this.circleProgressColor = circleProgressColor;
	}

	public float getCircleWidth() {
		return circleWidth;
	}

	public void setCircleWidth(float circleWidth) {
		this.circleWidth = circleWidth;
	}
}
