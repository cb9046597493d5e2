/*
 * Builds the side menu from resource arrays of titles and icons, with badge counts for pending
 * offline work and unchecked notices. The host activity must implement
 * SLMenuListOnItemClickListener, and item clicks are passed to it with their position and title.
 * The counts are read from the preferences "pending_click" plus "pending_report" and from
 * NoticeDAO. They are refreshed on every resume and when an "UPDATE_PENDING_MESSAGE" broadcast
 * reports a finished download or report. The receiver is registered in onResume and unregistered
 * in onPause.
 */
package com.fennovo.app.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovo.app.R;
import com.fennovo.app.bean.Offline;
import com.fennovo.app.bean.SLMenuItem;
import com.fennovo.app.common.Common;
import com.fennovo.app.db.NoticeDAO;
import com.fennovo.app.ui.adapter.SLMenuListAdapter;
import com.fennovo.app.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: SlidingMenuFragment
 * @Description: 侧拉菜单
 */
public class SlidingMenuFragment extends Fragment  implements AdapterView.OnItemClickListener{

	/**
	 * Public because updateUI writes its count fields directly before notifying it.
	 */
	public SLMenuListAdapter mAdapter = null;
	private TextView tv_title;
	private ListView lv_menu;

	private List<SLMenuItem> mSLMenuList;
	private String[] mMenuTitles;
	private SLMenuListOnItemClickListener mCallback;
	
	// current item
	private int selected = 0;
	private int mNewsCount = 0;
	private int mOfflineCount = 0;
	
	Context context;
	
	public interface SLMenuListOnItemClickListener {
		void selectItem(int position, String title);
	}
	
	@Override
	public void onAttach(Activity activity) {
		try {
			// A host that does not implement the interface fails here, at attach time, with a
			// ClassCastException.
			mCallback = (SLMenuListOnItemClickListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnResolveTelsCompletedListener");
		}
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set here so it is ready when onCreateView reads preferences and the DAO.
		context = getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_sliding_menu, container, false);
		
		// Must run first, because it builds mSLMenuList, which the adapter below receives.
		findView(rootView , mNewsCount);
		
		// The offline badge is the sum of two preference counters; for example, 2 pending clicks
		// and 1 pending report give 3.
		mOfflineCount = PreferenceUtils.getInt(context, "pending_click",0) 
				+ PreferenceUtils.getInt(context, "pending_report",0);
		mNewsCount = NoticeDAO.getInstance(context).getNewsNotCheckCount();
		
		mAdapter = new SLMenuListAdapter(context, mSLMenuList, mOfflineCount, mNewsCount);
		lv_menu.setAdapter(mAdapter);
		lv_menu.setOnItemClickListener(this);
		// selected survives view recreation, so the list scrolls back to the last clicked row.
		lv_menu.setSelection(selected);

		return rootView;
	}
	
	BroadcastReceiver receiver ;
	
	private void registerReceiver() {
		// The receiver is created once and reused, then registered again on each resume.
		if (receiver == null) {
			receiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					int downloadStatus = intent.getIntExtra("download_status", 0);
					boolean reportStatus = intent.getBooleanExtra("report_status", false);
					int keyPointId = intent.getIntExtra("keypoint_id", 0);
					// Refreshes only when keypoint_id is non-zero and either the download
					// completed or report_status is true. For example, id 5 with DOWNLOAD_COMPLETE
					// refreshes the menu, while id 0 is ignored.
					if (keyPointId != 0 && (downloadStatus == Offline.DOWNLOAD_COMPLETE || reportStatus)) {
						updateUI();
					}
				}
			};
		}
		context.registerReceiver(receiver, new IntentFilter("UPDATE_PENDING_MESSAGE"));
	}
	
	@Override
	public void onPause(){
		super.onPause();
		// Pairs with the registration in onResume, so each resume and pause cycle registers and
		// unregisters exactly once.
		if (receiver != null) {
			context.unregisterReceiver(receiver);
		}
	}
	
	/**
	 * Relies on mAdapter, which onCreateView sets before onResume first calls this.
	 */
	private void updateUI() {
		mOfflineCount = PreferenceUtils.getInt(context, "pending_click",0) + 
				PreferenceUtils.getInt(context, "pending_report",0);
		mNewsCount = NoticeDAO.getInstance(context).getNewsNotCheckCount();
		mAdapter.newsCount = mNewsCount;
		mAdapter.offlineCount = mOfflineCount;
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		registerReceiver();
		updateUI();
	}

	private void findView(View view , int newsCount) {

		tv_title = (TextView) view.findViewById(R.id.tv_title);
		String nickName = PreferenceUtils.getString(context, "NICK_NAME", "");
		
		tv_title.setText("  " + nickName);
		lv_menu = (ListView) view.findViewById(R.id.lv_menu);
		
		mMenuTitles = getResources().getStringArray(R.array.sliding_menu_items_title);
		// The i-th title is paired with the i-th drawable; the TypedArray is recycled once the
		// loop has read it.
		TypedArray array = getResources().obtainTypedArray(R.array.sliding_menu_items_drawlfet);
		mSLMenuList = new ArrayList<SLMenuItem>();
		
		for(int i = 0; i < mMenuTitles.length; i++) {
			mSLMenuList.add(new SLMenuItem(mMenuTitles[i], array.getDrawable(i)));
		}
		
		array.recycle();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// Checks and scrolls to the row, notifies the host, records the position, then repaints
		// the row backgrounds.
		lv_menu.setItemChecked(position, true);
		lv_menu.setSelection(position);
		
		if(mCallback != null) {
			mCallback.selectItem(position, mMenuTitles[position]);
		}
		selected = position;
		setBackground(parent, view, selected);
	}
	
	private void setBackground(AdapterView<?> parent, View view, int position) {
		
		// Resets every on-screen row to the normal background, then gives the clicked row the
		// pressed one; rows scrolled out of view are not touched.
		for(int i = 0; i < parent.getChildCount(); i++) {
			Common.setBackgroundResource(parent.getChildAt(i), R.drawable.menu_list_bg_n);
		}
		
		Common.setBackgroundResource(view, R.drawable.menu_list_bg_p);
	}
}
