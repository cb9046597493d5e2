/*
 * Vertical list of self-check rows, each asking whether the user got an item right.
 * createEmptyAnswerView builds rows with yes and no buttons. A tap records "1" or "0" for its row
 * and tells the ClickListener both the answers array and whether every row has been answered.
 * createCorrectAnswer instead builds display rows that each show one pressed image for a given
 * answer.
 */
package com.fennovo.app.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennovo.app.R;

public class CorrectAnswerView extends LinearLayout implements View.OnClickListener{

	private Context context;

	/**
	 * Each instance keeps its own rows, set by its createEmptyAnswerView call.
	 */
	private int mNum;
	private boolean[]mFlag;
	public CorrectAnswerView(Context context) {
		super(context);
		this.context=context;
	}
	public CorrectAnswerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
	}
	public CorrectAnswerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
	}
	
	private String[]mRawAnswer;
	/**
	 * A count above 1 is reduced by one, so 3 gives 2 rows, 1 gives 1 row and 0 gives none.
	 * Calling this again adds rows after the existing ones and starts new arrays sized for the new
	 * count.
	 */
	public void createEmptyAnswerView(int num){
		if (num>1) {
			num--;
		}
		mNum=num;
		mRawAnswer=new String[num];
		mFlag=new boolean[num];
		for (int i = 0; i < num; i++) {
			mFlag[i]=false;
		}
		
		for (int i = 0; i < mNum; i++) {
			final LinearLayout layout = new LinearLayout(context);
			// The tag holds the row index that onClick reads from a button's parent.
			layout.setTag(i);
			LinearLayout.LayoutParams llParams=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			llParams.leftMargin=(int)getResources().getDimension(R.dimen.content_padding);
			layout.setLayoutParams(llParams);
			layout.setOrientation(HORIZONTAL);
			layout.setGravity(Gravity.CENTER);
			
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
			final TextView desc = new TextView(context);
			desc.setTextColor(Color.BLACK);
			desc.setTextSize(18);
			// A single row gets the generic question; otherwise the rows are numbered from 1.
			if (mNum==1) {
				desc.setText(R.string.did_you_do_it_right);	
			} else {
				desc.setText(context.getString(R.string.did_you_do_the_xth_right, i+1));
			}
			desc.setLayoutParams(layoutParams);
			
			final Button ok = new Button(context);
			
			ok.setBackgroundResource(R.drawable.exercise_judge_yes_n);
			ok.setLayoutParams(layoutParams);
			
			final Button no = new Button(context);
			
			no.setBackgroundResource(R.drawable.exercise_judge_no_n);
			no.setLayoutParams(layoutParams);
			
			// Ids 1 (yes) and 0 (no) repeat in every row, so onClick looks for the partner button
			// only within the same row.
			ok.setId(1);
			no.setId(0);
			ok.setOnClickListener(this);
			no.setOnClickListener(this);
			
			
			layout.addView(desc);
			layout.addView(ok);
			layout.addView(no);
			addView(layout);
		}
	}
	
	ClickListener clickListener=null;
	public void setClickListener(ClickListener clickListener){
		this.clickListener=clickListener;
	}
	public String[] getRawAnswer(){
		return mRawAnswer;
	}
	/**
	 * An entry of "1" shows the pressed yes image and any other value the pressed no image; these
	 * buttons get no click listener.
	 */
	public void createCorrectAnswer(String []array){
		setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < array.length; i++) {
			final LinearLayout layout = new LinearLayout(context);
			layout.setTag(i);
			LinearLayout.LayoutParams llParams=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			llParams.leftMargin=(int)getResources().getDimension(R.dimen.content_padding);
			layout.setLayoutParams(llParams);
			layout.setOrientation(HORIZONTAL);
			layout.setGravity(Gravity.CENTER);
			
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
			final TextView desc = new TextView(context);
			desc.setTextColor(Color.BLACK);
			desc.setTextSize(18);
			if (array.length==1) {
				desc.setText(R.string.did_you_do_it_right);	
			} else {
				desc.setText(context.getString(R.string.did_you_do_the_xth_right, i+1));
			}
			desc.setLayoutParams(layoutParams);
			
			final Button right = new Button(context);
			
			right.setLayoutParams(layoutParams);
			right.setBackgroundResource("1".equals(array[i]) ? R.drawable.exercise_judge_yes_p : R.drawable.exercise_judge_no_p);
			
			layout.addView(desc);
			layout.addView(right);
			addView(layout);
		}
	
	}
	private boolean isNext(){
		// True only when every row has been tapped at least once; with no rows it is true.
		boolean flag=true;
		for (int i = 0; i < mNum; i++) {
			if (mFlag[i]==false) {
				flag=false;
				break;
			}
		}
		return flag;
	}
	public interface ClickListener{
		void getRawAnswer(String[] s);
		void getIsNext(boolean isNext);
	}
	@Override
	public void onClick(View v) {
		// setClickListener must be called before any tap, because the listener is used without a
		// null check.
		int curIndex=(Integer)((View)v.getParent()).getTag();
		mFlag[curIndex]=true;
		// Completion is reported before the tapped answer is stored, so at that point the flag is
		// already set but the array does not yet hold the new value.
		clickListener.getIsNext(isNext());
		// The tapped button shows as pressed and its partner in the same row returns to normal, so
		// each row shows one choice.
		switch (v.getId()) {
			case 0:
				v.setBackgroundResource(R.drawable.exercise_judge_no_p);
				((View)v.getParent()).findViewById(1).setBackgroundResource(R.drawable.exercise_judge_yes_n);
				mRawAnswer[curIndex]="0";
				clickListener.getRawAnswer(getRawAnswer());
				break;
			case 1:
				v.setBackgroundResource(R.drawable.exercise_judge_yes_p);
				((View)v.getParent()).findViewById(0).setBackgroundResource(R.drawable.exercise_judge_no_n);
				mRawAnswer[curIndex]="1";
				clickListener.getRawAnswer(getRawAnswer());
				break;
	
			default:
				break;
		}
	}
}
