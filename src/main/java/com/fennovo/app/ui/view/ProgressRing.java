/*
 * A FrameLayout that inflates R.layout.progress_ring into itself and exposes a percent label and a
 * CircleProgressView from that layout. Radius and progress calls pass straight to the
 * CircleProgressView. onDraw draws that view again onto this layout's canvas after the default
 * drawing.
 */
package com.fennovo.app.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fennovo.app.R;

public class ProgressRing extends FrameLayout {
	TextView tv;
	CircleProgressView cpv;
	/**
	 * The two shorter constructors chain here, so the layout is inflated and the child views are
	 * looked up once per instance.
	 */
	public ProgressRing(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.progress_ring, this);

		init(context, attrs);
	}

	private void init(Context context, AttributeSet attr) {
		initView();
	}

	private void initView() {
		 tv=(TextView) findViewById(R.id.tv_progress);
		 cpv=(CircleProgressView) findViewById(R.id.cpv_keypoint_grasp);
	}
	public float getRadius() {
		return cpv.getRadius();
	}
	public void setPercentText(String text){
		tv.setText(text);
	}
	public CharSequence getPercentText(){
		return tv.getText();
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		cpv.draw(canvas);
	}

	public ProgressRing(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ProgressRing(Context context) {
		this(context, null, 0);
	}
	
	public int getMaxProgress() {
		return cpv.getMaxProgress();
	}

	public void setMaxProgress(int mMaxProgress) {
		cpv.setMaxProgress(mMaxProgress);
	}

	public int getCurProgress() {
		return cpv.getCurProgress();
	}

	public void setCurProgress(int mCurProgress) {
		cpv.setCurProgress(mCurProgress);
	}
}
