/*
 * Clickable bar row built from an inflated layout: a caption with an optional left icon, and a
 * pending-count badge that hides itself at zero. The caption and icon come from XML attributes or
 * from setCaption. Click listeners are attached to the inner root layout.
 */
package com.fennovo.app.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennovo.app.R;

public class ChewingGumBar extends RelativeLayout {

	RelativeLayout root;
	TextView tv_pendingCount;
	TextView tv_caption;
	FrameLayout fl_pendingCount;

	public ChewingGumBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.chewing_gum_bar, this);
		initView();
		initParams(context, attrs);
	}

	private void initParams(Context context, AttributeSet attrs) {
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ChewingGumBar);

		// Attribute index 1 is the caption and index 0 the left icon; each is applied only when
		// set.
		String tmp = array.getString(1);
		if (tmp != null) {
			tv_caption.setText(tmp);
		}
		Drawable temp = array.getDrawable(0);
		if (temp != null) {
			tv_caption.setCompoundDrawablesWithIntrinsicBounds(temp, null, null, null);
		}
		array.recycle();
	}

	public ChewingGumBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.chewing_gum_bar, this);
		initView();
		initParams(context, attrs);
	}

	private void initView() {
		root = (RelativeLayout) findViewById(R.id.rl_chewing_gum_bar);
		// The inner root takes this bar's id, which at construction time is the id given in XML.
		root.setId(getId());
		tv_pendingCount = (TextView) findViewById(R.id.tv_pending_count);
		tv_caption = (TextView) findViewById(R.id.tv_bar_title);
		fl_pendingCount = (FrameLayout) findViewById(R.id.fl_pending_count);
	}

	public ChewingGumBar(Context context) {
		// This constructor reads no attributes, so the caption and icon stay as the layout defines
		// them until setCaption is called.
		super(context);
		LayoutInflater.from(context).inflate(R.layout.chewing_gum_bar, this);
		initView();
	}

	public void setPendingCountVisibility(int visibility) {
		fl_pendingCount.setVisibility(visibility);
	}

	public void setCaption(CharSequence caption, Drawable drawable) {
		tv_caption.setText(caption);
		// A null drawable removes the left icon.
		tv_caption.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
	}

	public void setPendingCount(int count) {
		tv_pendingCount.setText(String.valueOf(count));
		// Zero hides the badge; any other value, negatives included, shows it with the number,
		// e.g. 5 shows "5".
		fl_pendingCount.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		// The inner root layout handles the clicks, so the View passed to the listener is that
		// layout, not this bar.
		root.setOnClickListener(l);
	}

}
