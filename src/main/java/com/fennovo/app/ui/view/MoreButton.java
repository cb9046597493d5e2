/*
 * Three-way selector for the all, error and favourite views. One button is highlighted at a time.
 * Its index (0, 1 or 2) is kept in curIndex and passed to the OnItemClickListener on each tap.
 */
package com.fennovo.app.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fennovo.app.R;

public class MoreButton extends LinearLayout {
    OnItemClickListener mClickListener;
    private Button all,err,fav;
    /**
     * These indices are shared by curIndex, setBtnBg and the listener callback.
     */
    private static final int ALL = 0;
    private static final int ERR = 1;
    private static final int COL = 2;
    public int curIndex = 0;
    
    public int getCurIndex() {
		return curIndex;
	}
	public void setCurIndex(int curIndex) {
		// Only the field changes; call setBtnBg to move the highlight.
		this.curIndex = curIndex;
	}

	
    public MoreButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    public MoreButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public MoreButton(Context context) {
        this(context, null, 0);
    }
    
    private void init(Context context) {
        // Passing this as the parent lets the layout root's layout parameters be built, while
        // false leaves the attaching to the addView below.
        View view = LayoutInflater.from(context).inflate(R.layout.more_btn, this, false);
        all = (Button) view.findViewById(R.id.all);
        err = (Button) view.findViewById(R.id.err);
        fav = (Button) view.findViewById(R.id.fav);

        addView(view);
        
        // The first button is highlighted at start because curIndex begins at 0.
        setBtnBg(curIndex);
        
        all.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	curIndex = ALL;
            	setBtnBg(curIndex);
            	// setOnItemClickListener must be called before any tap, because the listener is
            	// used without a null check.
            	mClickListener.onClick(curIndex);
            }
        });
        err.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	curIndex = ERR;
            	setBtnBg(curIndex);
            	mClickListener.onClick(curIndex);
            }
        });
        fav.setOnClickListener(new OnClickListener() {
        	
        	@Override
        	public void onClick(View v) {
        		curIndex = COL;
            	setBtnBg(curIndex);
            	mClickListener.onClick(curIndex);
        	}
        });
    }
    
    public void setOnItemClickListener(OnItemClickListener listener) {
        mClickListener = listener;
    }
    public void setBtnBg(int position) {
    	// Every button is first reset to transparent with the default text colour, so only the
    	// chosen one ends up highlighted. A position other than 0, 1 or 2 leaves none highlighted.
    	all.setBackgroundColor(Color.TRANSPARENT);
    	err.setBackgroundColor(Color.TRANSPARENT);
    	fav.setBackgroundColor(Color.TRANSPARENT);
		all.setTextColor(getResources().getColor(R.color.keypoint_info_font_color));
		err.setTextColor(getResources().getColor(R.color.keypoint_info_font_color));
		fav.setTextColor(getResources().getColor(R.color.keypoint_info_font_color));
    	switch (position) {
		case ALL:
			all.setTextColor(Color.WHITE);
			all.setBackgroundResource(R.drawable.public_button_height_118_p);
			break;
		case ERR:
			err.setTextColor(Color.WHITE);
			err.setBackgroundResource(R.drawable.public_button_height_118_p);
			break;
		case COL:
			fav.setTextColor(Color.WHITE);
			fav.setBackgroundResource(R.drawable.public_button_height_118_p);
			break;
		}
    }

    public interface OnItemClickListener {
        void onClick(int position);
    }
 	
}
