/*
 * Shows three guide pages in a ViewPager with a dot indicator, then leaves on a leftward swipe
 * from the last page. The page listener tracks a one-based page index, and the touch listener
 * compares it with the page count. With a saved TOKEN the user goes to the main page after the
 * nickname and id are loaded; otherwise the user goes to login.
 */
package com.fennovo.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fennovo.app.R;
import com.fennovo.app.YJFApp;
import com.fennovo.app.common.Constants;
import com.fennovo.app.ui.adapter.GuideViewPagerAdapter;
import com.fennovo.app.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends OldBaseActivity {
	private List<View> mViews = new ArrayList<View>();
	private ViewPager viewpager_guide;
	private LinearLayout ll_point;
	private int downX;
	/**
	 * One-based index of the selected page, so it equals mViews.size() only on the last page;
	 * selecting page index 2 gives 3.
	 */
	private int currIndex;
	/**
	 * Set once the next screen has been launched, so later move events in the same swipe start
	 * nothing more.
	 */
	boolean activated;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_guide);
		
		viewpager_guide = (ViewPager) findViewById(R.id.viewpager_guide);
		ll_point = (LinearLayout) findViewById(R.id.ll_point);

		mViews.add(getLayoutInflater().inflate(R.layout.guide1, viewpager_guide, false));
		mViews.add(getLayoutInflater().inflate(R.layout.guide2, viewpager_guide, false));
		mViews.add(getLayoutInflater().inflate(R.layout.guide3, viewpager_guide, false));
		viewpager_guide.setAdapter(new GuideViewPagerAdapter(mViews));
		viewpager_guide.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				currIndex = arg0 + 1;
				// Marks the selected page's dot as current and the other two as other; ll_point
				// must hold three ImageView children.
				switch (arg0) {
				case 0:
					((ImageView) ll_point.getChildAt(0)).setImageResource(R.drawable.current);
					((ImageView) ll_point.getChildAt(1)).setImageResource(R.drawable.other);
					((ImageView) ll_point.getChildAt(2)).setImageResource(R.drawable.other);
					break;
				case 1:
					((ImageView) ll_point.getChildAt(0)).setImageResource(R.drawable.other);
					((ImageView) ll_point.getChildAt(1)).setImageResource(R.drawable.current);
					((ImageView) ll_point.getChildAt(2)).setImageResource(R.drawable.other);

					break;
				case 2:
					((ImageView) ll_point.getChildAt(0)).setImageResource(R.drawable.other);
					((ImageView) ll_point.getChildAt(1)).setImageResource(R.drawable.other);
					((ImageView) ll_point.getChildAt(2)).setImageResource(R.drawable.current);

					break;
				default:
					break;
				}
			}
		});

		viewpager_guide.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downX = (int) event.getX();
					break;
				case MotionEvent.ACTION_MOVE:
					// A leftward drag of more than 100 pixels from the down point counts as a
					// swipe out; the check runs on every move event.
					if (downX - event.getX() > 100
							&& currIndex == mViews.size() && activated == false) {
						// 判断是否已保存登录token
						String token = PreferenceUtils.getString(GuideActivity.this, "TOKEN", "");
						overridePendingTransition(R.anim.trans_in_r2l, R.anim.trans_out_r2l);
						
						if ("".equals(token) || token.isEmpty()) {
							// 跳转到登录界面
							if (activated == false)
								startActivity(new Intent(GuideActivity.this, LoginActivity.class));
						} else {
							// The user fields are loaded into Constants before the main page
							// opens.
							Constants.NICKNAME = PreferenceUtils.getString(GuideActivity.this, "NICK_NAME", "");
							Constants.ID = PreferenceUtils.getString(GuideActivity.this, "USER_ID", "");
							startActivity(new Intent(GuideActivity.this,	WmMainPageActivity.class));
						}
						activated = true;
						
						// 只销毁当前Activity
						YJFApp.am.exitActivity(GuideActivity.this);
					}
					break;
				default:
					// Any action other than down or move also reports a click.
					v.performClick();
				}
				// Returning false lets the ViewPager still handle the touch and turn pages.
				return false;
			}
		});
	}
}
