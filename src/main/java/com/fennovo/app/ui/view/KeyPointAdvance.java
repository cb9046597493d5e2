/*
 * Expandable text block that lists key points. setData writes them as numbered lines, and the
 * slide button toggles the text between three lines and no limit.
 */
package com.fennovo.app.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennovo.app.R;
import com.fennovo.app.bean.VolumeKeyPoint;

import java.util.List;

public class KeyPointAdvance extends LinearLayout {
	
	TextView keypoints ;
	Button slide_button ;
	int maxLines = 3 ;
	/**
	 * Records the current state, which decides what the next button press does; it starts
	 * collapsed to match the three-line limit set in findView.
	 */
	boolean collapsed = true ;
	Context context ;
	public KeyPointAdvance(Context context) {
		super(context, null, 0);
		this.context = context ;
		init();
	}

	public KeyPointAdvance(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		this.context = context ;
		init();
	}
	
	public KeyPointAdvance(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context ;
		init();
	}
	
	
	private void init(){
	    findView();
	}

	@SuppressLint("NewApi")
	private void findView() {
		LayoutInflater.from(context).inflate(R.layout.keypoint_advance, this);
		keypoints = (TextView) findViewById(R.id.keypoints);
		keypoints.setMaxLines(maxLines);
		slide_button = (Button) findViewById(R.id.slide_button);
		slide_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (collapsed) {
					// Integer.MAX_VALUE lifts the line limit so every point shows.
					keypoints.setMaxLines(Integer.MAX_VALUE);
					collapsed = false ;
				} else {
					keypoints.setMaxLines(maxLines);
					collapsed = true ;
				}

			}
		});
	}

	public void setData(List<VolumeKeyPoint> list) {
        StringBuffer sb = new StringBuffer();
		int size = list.size();
		for (int i = 0; i < size; i++) {
			VolumeKeyPoint vkp = list.get(i);
			float keyPointStatus = vkp.getKeyPointStatus();
			// Each line is the 1-based number, the separator, the name, the fixed phrase and the
			// status with a percent sign, e.g. 2 and 80.5 give "2、name提高到80.5%". A whole-number
			// float prints with ".0".
			sb.append(String.valueOf(i + 1) + "、");
			sb.append(vkp.getKeyPointName());
			sb.append("提高到");
			sb.append(keyPointStatus + "%");
			// Lines are joined with CR LF, with none after the last line; an empty list clears the
			// text.
			if (i != size - 1) {
				sb.append("\r\n");
			}
		}
		keypoints.setText(sb.toString());
	}

}
