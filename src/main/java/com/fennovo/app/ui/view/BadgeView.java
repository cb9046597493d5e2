/*
 * Shows one achievement badge from an inflated layout holding an icon, a level label and two text
 * lines. The content comes from styled attributes, from the setters, or from a badge JSON object.
 * The static addBadgeView walks a JSON array and, for each element, builds a Badge bean and a
 * BadgeView and appends the view to the given container, so the returned list and the added views
 * keep the same order.
 */
package com.fennovo.app.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennovo.app.R;
import com.fennovo.app.bean.Badge;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BadgeView extends LinearLayout {

	ImageView im;
	TextView level;
	TextView goal;
	TextView congratulation;
	Context context;

	public BadgeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		// Each constructor inflates into this view before init, because initView finds the
		// children with findViewById and would find nothing before inflation.
		LayoutInflater.from(context).inflate(R.layout.badge_achieve, this);
		init();
	}

	private void init() {
		initView();
		initAttr();
	}

	private void initView() {
		im = (ImageView) findViewById(R.id.iv_badge_image);
		level = (TextView) findViewById(R.id.tv_level);
		goal = (TextView) findViewById(R.id.tv_badge_acheive);
		congratulation = (TextView) findViewById(R.id.tv_badge_goal);
	}

	private void initAttr() {
		TypedArray ta = context.obtainStyledAttributes(R.styleable.BadgeView);
		// Attribute index 2 gives the image resource; the load-failure image is used when it is
		// not set.
		im.setImageResource(ta.getInt(2, R.drawable.image_load_fail));
		String tmp = ta.getString(0);
		// Null means the attribute was not given, so the layout's own text stays.
		if (tmp != null) {
			goal.setText(tmp);
		}
		tmp = ta.getString(1);
		if (tmp != null) {
			congratulation.setText(tmp);
		}
		ta.recycle();
	}

	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.badge_achieve, this);
		init();
	}

	public BadgeView(Context context) {
		super(context, null, 0);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.badge_achieve, this);
		init();
	}

	public BadgeView(Context context, CharSequence congratulation,
			CharSequence goal) {
		this(context);
		// The arguments are passed to setText in its (goal, congratulation) order; a null argument
		// keeps that line's layout text.
		setText(goal, congratulation);
	}
	
	public void setBadgeImage(int resId){
		im.setImageResource(resId);
	}
	
	public void setBadgeLevel(int level){
		// The prefix is joined to the number, e.g. 3 becomes "LV3".
		this.level.setText("LV"+level);
	}
	
	public void setBadgeGoal(CharSequence goal) {
		this.goal.setText(goal);
	}

	public void setBadgeCongrat(CharSequence congratulation) {
		this.congratulation.setText(congratulation);
	}

	public void setText(CharSequence goal, CharSequence congratulation) {
		if (goal != null) {
			this.goal.setText(goal);
		}
		if (congratulation != null) {
			this.congratulation.setText(congratulation);
		}
	}

	/**
	 * Returns null, not an empty list, for an empty array. If an element is not a JSON object, the
	 * loop stops there: beans and views made before it are kept, views already added to toAdd
	 * stay, and the error is only printed.
	 */
	public static List<Badge> addBadgeView(Context context, JSONArray ja, ViewGroup toAdd) {
		List<Badge> list = null;
		if (ja.length() != 0) {
			list = new ArrayList<Badge>();
			try {
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo = ja.getJSONObject(i);
					list.add(new Badge(jo));
					BadgeView badge = new BadgeView(context, jo);
					toAdd.addView(badge);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	public BadgeView(Context context, JSONObject jo) {
		this(context);
		// Missing keys read as an empty string or 0, so an absent or unknown type keeps the
		// layout's default texts and image.
		String type = jo.optString("type");
		int level = jo.optInt("level");
		int count = jo.optInt("count");
		// For this type the count goes into the goal line and the badge name into the
		// congratulation line, both parsed as HTML.
		if ("badge_correctQuestionCount".equals(type)) {
			this.setText(Html.fromHtml(context.getString(R.string.continously_right, count)), Html.fromHtml(context.getString(R.string.you_got_badge, jo.optString("name"))));
			im.setImageResource(R.drawable.badge_shinajiuwen_icon);
		} else if ("badge_passedChapterCount".equals(type)) {
			this.setText(context.getString(R.string.continously_break_stage), Html.fromHtml(context.getString(R.string.you_got_badge, jo.optString("name"))));
			im.setImageResource(R.drawable.badge_guoguanzhanjiang_icon);
			// A chapter badge at level 0 is taken out of layout (GONE), not just made invisible.
			if (level == 0) {
				this.setVisibility(View.GONE);
			}
		}
	}

}
