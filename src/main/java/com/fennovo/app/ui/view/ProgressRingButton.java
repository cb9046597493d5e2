/*
 * A FrameLayout that inflates R.layout.progress_ring_btn into itself, holding two TextViews,
 * tv_fen and tv_fen_txt, and a CircleProgressView. Progress and radius calls are delegated to that
 * view. onDraw draws it again over the default drawing.
 */
package com.fennovo.app.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fennovo.app.R;

public class ProgressRingButton extends FrameLayout {
	TextView tv_fen,tv_fen_txt;
	CircleProgressView cpv_progress;

	/**
	 * Both shorter constructors chain here, so inflation and view lookup happen once per instance.
	 */
	public ProgressRingButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.progress_ring_btn, this);

		init(context, attrs);
	}

	private void init(Context context, AttributeSet attr) {
		initView();
	}

	private void initView() {
		tv_fen=(TextView) findViewById(R.id.tv_fen);
		tv_fen_txt =(TextView) findViewById(R.id.tv_fen_txt);
		cpv_progress=(CircleProgressView) findViewById(R.id.cpv_progress);
	}
	
	public float getRadius() {
		return cpv_progress.getRadius();
	}
	
	public void setFen(String text){
		tv_fen.setText(text);
	}
	public CharSequence getFen(){
		return tv_fen.getText();
	}
	/**
	 * Replaces the tv_fen text with R.string.start and hides tv_fen_txt. Nothing in this class
	 * shows tv_fen_txt again, so later setFen calls leave it hidden.
	 */
	public void setStart(){
		tv_fen.setText(R.string.start);
		tv_fen_txt.setVisibility(GONE);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		cpv_progress.draw(canvas);
	}

	public ProgressRingButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ProgressRingButton(Context context) {
		this(context, null, 0);
	}

	public int getMaxProgress() {
		return cpv_progress.getMaxProgress();
	}

	public void setMaxProgress(int mMaxProgress) {
		cpv_progress.setMaxProgress(mMaxProgress);
	}

	public int getCurProgress() {
		return cpv_progress.getCurProgress();
	}

	public void setCurProgress(int mCurProgress) {
		cpv_progress.setCurProgress(mCurProgress);
	}
}
