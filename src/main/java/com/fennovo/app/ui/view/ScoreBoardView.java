/*
 * Shows a caption and a score in a compound view. The constructors inflate the score_board layout
 * into this view, find the two TextViews and apply optional starting text from the ScoreBoard XML
 * attributes, and the setters replace that text later.
 */
package com.fennovo.app.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennovo.app.R;

/**
 * ScoreBoardView 自定义控件分数面板
 */
public class ScoreBoardView extends RelativeLayout {

	TextView leadin;
	TextView score;
	Context context;
	public ScoreBoardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init(attrs);
	}

	public ScoreBoardView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ScoreBoardView(Context context) {
		this(context, null, 0);
	}

	public void setData(String leadin, String score) {
		setScore(score);
		setLeadin(leadin);
	}

	private void init(AttributeSet attrs) {
		// Inflating with this as root attaches the layout's children here, which initView's
		// findViewById calls need.
		LayoutInflater.from(context).inflate(R.layout.score_board, this);
		initView();
		initAttr(attrs);
	}

	private void initView() {
		leadin = (TextView) findViewById(R.id.tv_caption_leadin);
		score = (TextView) findViewById(R.id.tv_score);
	}

	private void initAttr(AttributeSet as) {
		TypedArray ta = context.obtainStyledAttributes(as,
				R.styleable.ScoreBoard);
		// Index 0 is the caption and index 1 is the score. A missing attribute gives null, which
		// leaves the layout's own text in place.
		String tmp = ta.getString(0);
		if (tmp != null) {
			leadin.setText(tmp);
		}
		tmp = ta.getString(1);
		if (tmp != null) {
			score.setText(tmp);
		}
		// Returns the TypedArray to the system once both values are read.
		ta.recycle();
	}

	public String getScore() {
		return score.getText().toString();
	}

	public void setScore(String score) {
		this.score.setText(score);
	}

	public void setLeadin(String leadin) {
		this.leadin.setText(leadin);
	}

	public void setLeadin(int id) {
		leadin.setText(id);
	}
}
