/*
 * Shared base for the menu-driven screens. It binds the host activity as the menu callback and
 * pairs Umeng page start and end calls around each visible period, keyed by the concrete class
 * name. It also shows a light icon while offline clicks or reports are pending or unchecked news
 * exists. Subclasses must assign iv_light in onCreateView, because onResume reads it.
 */
package com.fennovo.app.ui.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.fennovo.app.R;
import com.fennovo.app.db.NoticeDAO;
import com.fennovo.app.util.PreferenceUtils;

public class BaseFragment extends Fragment{
	
	public Button btn_left_menu;
	public ImageView iv_light;
	public SLMenuOnClickListener mShow;

	/**
	 * Implemented by the host activity; showContent receives the menu index a subclass passes,
	 * such as 1 or 5.
	 */
	public interface SLMenuOnClickListener {
		public void showContent(int num);
	}
	
	@Override
	public void onAttach(Activity activity) {
		// The cast throws ClassCastException unless the host activity implements
		// SLMenuOnClickListener.
		mShow = (SLMenuOnClickListener) activity;
		super.onAttach(activity);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onResume() {
		super.onResume();

		MobclickAgent.onPageStart(getClass().getName());
		int mOfflineCount = PreferenceUtils.getInt(getActivity(), "pending_click", 0) + PreferenceUtils.getInt(getActivity(), "pending_report", 0);
		int mNewsCount = NoticeDAO.getInstance(getActivity()).getNewsNotCheckCount();
		if(mOfflineCount <= 0 && mNewsCount <= 0) {
			iv_light.setVisibility(View.GONE);
		} else {
			iv_light.setVisibility(View.VISIBLE);
			iv_light.setImageResource(R.drawable.light);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getName());
		int mOfflineCount = PreferenceUtils.getInt(getActivity(), "pending_click", 0) + PreferenceUtils.getInt(getActivity(), "pending_report", 0);
		int mNewsCount = NoticeDAO.getInstance(getActivity()).getNewsNotCheckCount();

		if(mOfflineCount > 0 || mNewsCount > 0) {
			iv_light.setImageResource(R.drawable.light);
		}
	}
}
