/*
 * Shows one question at a time from a list. The constructor builds the whole view tree once.
 * changeContentFromData stores the list and resets the index, and changeData fills the radio group
 * with one RadioButton per option entry of the current question. The next button raises the index
 * and calls changeData again, and when the index reaches the list size it hides itself instead.
 * The list stays null until changeContentFromData runs, so that call has to come before changeData
 * or a click on next.
 */
package com.fennovo.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fennovo.app.bean.Question;

import java.util.List;
import java.util.Map;

/**
 * A scrolling page: question text, radio options, a button revealing a panel, and that panel
 * holding the next-question button.
 */
public class SingleChooseView extends LinearLayout implements
		ChangableView<List<Question>> {

	private ScrollView mScroll;
	private LinearLayout mTiView;
	private TextView mTiMu;
	private RadioGroup mXuanXiang;
	private Button mCheckParser;
	private RelativeLayout mParserView;
	private int currIndex = 0;
	private int totalPage = 0;
	private LinearLayout.LayoutParams childParams = null;
	private List<Question> lists = null;
	private Button mNextPage;
	
	Context context;
	public SingleChooseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		mScroll = new ScrollView(context);
		// The inner column is built with the same attrs and defStyle as this view.
		mTiView = new LinearLayout(context, attrs, defStyle);
		mTiView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mTiView.setOrientation(VERTICAL);
		mTiMu = new TextView(context);
		mXuanXiang = new RadioGroup(context);
		childParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mCheckParser = new Button(context);
		mCheckParser.setText("查看解析");
		mParserView = new RelativeLayout(context);
		mNextPage = new Button(context);
		mNextPage.setText("下一题");
		mParserView.addView(mNextPage);
		// INVISIBLE keeps the panel's space in the layout before the analysis button shows it,
		// where GONE would not.
		mParserView.setVisibility(View.INVISIBLE);
		mTiView.addView(mTiMu, childParams);
		mTiView.addView(mXuanXiang, childParams);
		mTiView.addView(mCheckParser, childParams);
		mTiView.addView(mParserView, childParams);
		mScroll.addView(mTiView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		this.addView(mScroll);
		mCheckParser.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mParserView.setVisibility(View.VISIBLE);
			}
		});
		mNextPage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				currIndex++;
				changeData();
			}
		});
	}

	@Override
	public void initialize() {

	}

	public void changeData() {
		// Reaching the end only hides next and leaves the last question's options in place. An
		// empty list gives totalPage 0, so the first call just hides the button.
		if (currIndex == totalPage) {
			mNextPage.setVisibility(View.INVISIBLE);
		} else {
			// The old options are removed before the current question's options are added.
			mXuanXiang.removeAllViews();
			Question question = lists.get(currIndex);
			if (lists.get(currIndex).getOptions() != null) {
				for (Map.Entry<String, String> entry : question.getOptions().entrySet()) {
					RadioButton mOption = new RadioButton(getContext());
					mOption.setLayoutParams(childParams);
					
					mXuanXiang.addView(mOption);
				}
			}
		}
	}

	@Override
	public void changeContentFromData(List<Question> data) {
		// A new list starts at its first question, with the next button the last one hid.
		currIndex = 0;
		mNextPage.setVisibility(View.VISIBLE);
		totalPage = data.size();
		lists = data;
	}

	public SingleChooseView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SingleChooseView(Context context) {
		this(context, null, 0);
	}

}
