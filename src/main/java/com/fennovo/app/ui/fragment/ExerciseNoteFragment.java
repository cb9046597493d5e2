/*
 * Shows paged exercise-note question lists in three modes, "all", "error" and "favorite", each
 * with its own buffer and page counter. onCreate builds the buffers and the dialog, onCreateView
 * binds the views and the adapter, and onResume starts the first load once.
 * LoadExerciseNoteAsyncTask hands each page to getList, which appends it and points the adapter at
 * that mode's buffer. Scrolling to the end requests the next page, the MoreButton switches mode,
 * and the footer tabs change the global Constants.SUBJECTID and reload from page 1. MB_TYPE and
 * exerciseNoteAdapter are static, so they outlive a single instance.
 */
package com.fennovo.app.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.fennovo.app.R;
import com.fennovo.app.bean.Question;
import com.fennovo.app.common.Common;
import com.fennovo.app.common.Constants;
import com.fennovo.app.task.LoadExerciseNoteAsyncTask;
import com.fennovo.app.ui.DownloadPrintActivity;
import com.fennovo.app.ui.QuestionInfoActivity;
import com.fennovo.app.ui.adapter.ExerciseNoteAdapter;
import com.fennovo.app.ui.view.AnimDialog;
import com.fennovo.app.ui.view.MoreButton;
import com.fennovo.app.ui.view.NotDialog;
import com.fennovo.app.ui.view.QuestionView;
import com.fennovo.app.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class ExerciseNoteFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener, MoreButton.OnItemClickListener, LoadExerciseNoteAsyncTask.GainListListener {

	private Button btn_download_print;
	Button btn_wzdl;
	MoreButton mb_state;
	ImageView ydc_xxzx;
	RelativeLayout relative5;
	LinearLayout linear2;
	Context context;
	TextView tv_note_count;

	private ImageLoader imageLoader;

	/**
	 * Three accumulating page buffers, one per mode; getList appends to them and refreshData
	 * clears all of them.
	 */
	public ArrayList<Question> mAllQuestions, mFavQuestions, mErrQuestions;

	/**
	 * Static and replaced in each findView; its questions field is repointed to whichever buffer
	 * getList last filled.
	 */
	public static ExerciseNoteAdapter exerciseNoteAdapter = null;

	/**
	 * Next page number per mode, starting at 1; loadMoreData increments before loading, so the
	 * first extra request asks for page 2.
	 */
	private int mAllPage = 1, mFavPage = 1, mErrPage = 1;

	/**
	 * Current mode, one of "all", "error" or "favorite"; onResume restores the MoreButton
	 * highlight from it.
	 */
	public static String MB_TYPE = "all";

	AnimDialog animDialog = null;

	/**
	 * Guards the initial load so onResume fetches only once per instance; later resumes keep the
	 * pages already held.
	 */
	boolean isload = true;
	
	private LinearLayout footbar_layout_ly,bottom_shuxue_ly,bottom_wuli_ly,bottom_huaxue_ly;
	private ImageView bottom_shuxue_iv,bottom_wuli_iv,bottom_huaxue_iv;
	private ListView lv_EN_list;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Global page marker, set the same way with "5" by FeedbackFragment.
		Constants.PAGE_NUM = "2";
		// 初始化图片加载工具
		imageLoader = ImageLoader.getInstance();
		// Initializes the ImageLoader singleton with defaults before findView hands it to the
		// adapter.
		imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));

		init();
	}
	private void init(){
		context = getActivity();
		// 清空离线
		QuestionView.setOffline(false, null);
		animDialog = new AnimDialog(context, R.style.Dialog);
		// The dialog cannot be dismissed by the user, and the same instance is passed to every
		// load task.
		animDialog.setCancelable(false);
		mAllQuestions = new ArrayList<Question>();
		mFavQuestions = new ArrayList<Question>();
		mErrQuestions = new ArrayList<Question>();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_exercise_note, container, false);

		findView(rootView);

		return rootView;
	}

	/**
	 * Shows the relative5 guide and hides linear2 while the "XTBYDC" preference is still "0"; the
	 * btn_wzdl click sets it to "1" and reverses the visibility.
	 */
	private void showLead(){
		if(PreferenceUtils.getString(context, "XTBYDC", "0").equals("0")){
			relative5.setVisibility(View.VISIBLE);
			linear2.setVisibility(View.GONE);
		}
	}

	private void findView(View view) {
		
		mb_state=(MoreButton) view.findViewById(R.id.mb_state);
		btn_left_menu = (Button) view.findViewById(R.id.btn_left_menu);
		iv_light = (ImageView) view.findViewById(R.id.iv_light);
		btn_download_print = (Button) view.findViewById(R.id.btn_download_print);
		tv_note_count = (TextView) view.findViewById(R.id.tv_note_count);
		lv_EN_list = (ListView) view.findViewById(R.id.lv_EN_list);
		ydc_xxzx=(ImageView) view.findViewById(R.id.ydc_xxzx);
		btn_wzdl=(Button) view.findViewById(R.id.btn_wzdl);
		relative5 = (RelativeLayout) view.findViewById(R.id.relative5);
		linear2 = (LinearLayout) view.findViewById(R.id.linear2);

		// The adapter starts on mAllQuestions; getList later repoints it to the buffer of
		// whichever mode answered.
		exerciseNoteAdapter = new ExerciseNoteAdapter(context, mAllQuestions, imageLoader);
		
		bottom_shuxue_ly = (LinearLayout) view.findViewById(R.id.bottom_shuxue_ly);
		bottom_wuli_ly = (LinearLayout) view.findViewById(R.id.bottom_wuli_ly);
		bottom_huaxue_ly = (LinearLayout) view.findViewById(R.id.bottom_huaxue_ly);
		footbar_layout_ly = (LinearLayout) view.findViewById(R.id.footbar_layout_ly);
		bottom_shuxue_iv = (ImageView) view.findViewById(R.id.bottom_shuxue_iv);
		bottom_wuli_iv = (ImageView) view.findViewById(R.id.bottom_wuli_iv);
		bottom_huaxue_iv = (ImageView) view.findViewById(R.id.bottom_huaxue_iv);
		
		bottom_shuxue_ly.setOnClickListener(this);
		bottom_wuli_ly.setOnClickListener(this);
		bottom_huaxue_ly.setOnClickListener(this);
		
		
		btn_wzdl.setOnClickListener(this);
		btn_left_menu.setOnClickListener(this);
		btn_download_print.setOnClickListener(this);
		lv_EN_list.setAdapter(exerciseNoteAdapter);
		lv_EN_list.setOnScrollListener(this);
		lv_EN_list.setOnItemClickListener(this);
		mb_state.setOnItemClickListener(this);

	}

	@Override
	public void onResume() {
		super.onResume();
		

		// Highlight indexes 0, 1 and 2 match the item numbers handled in onClick(int).
		if("all".equals(MB_TYPE)) {
			mb_state.setBtnBg(0);
		} else if("error".equals(MB_TYPE)) {
			mb_state.setBtnBg(1);
		} else if("favorite".equals(MB_TYPE)) {
			mb_state.setBtnBg(2);
		}

		// With no network, a NETWORK_ERROR dialog is kept in notDialog so onDestroy can dismiss
		// it; isload stays true, so the first load is tried again on the next connected resume.
		if(Common.isNetworkConnected(context)) {
			if(isload) {
				isload = false;
				// Passes mAllPage whatever the mode; on a new instance every counter is still 1,
				// so this requests page 1.
				loadData(MB_TYPE, mAllPage);
			}

		} else {
			notDialog = NotDialog.createDialog(context, NotDialog.Identifier.NETWORK_ERROR);
		}
		// The subject flag "文" hides the footer; otherwise the icons mark which of SUBJECTID 27,
		// 30 or 31 is active, and any other ID leaves them unchanged. Integer.valueOf throws if
		// SUBJECTID is not numeric.
		if(Constants.SUBFLAG.equals("文")){
			footbar_layout_ly.setVisibility(View.GONE);
		}else{
			footbar_layout_ly.setVisibility(View.VISIBLE);
			switch (Integer.valueOf(Constants.SUBJECTID)) {
			case 27:
				bottom_shuxue_iv.setImageResource(R.drawable.yjf_sxl);
				bottom_wuli_iv.setImageResource(R.drawable.yjf_wlh);
				bottom_huaxue_iv.setImageResource(R.drawable.yjf_hxh);
				break;
			case 30:
				bottom_shuxue_iv.setImageResource(R.drawable.yjf_sxh);
				bottom_wuli_iv.setImageResource(R.drawable.yjf_wlh);
				bottom_huaxue_iv.setImageResource(R.drawable.yjf_hxl);
				break;
			case 31:
				bottom_shuxue_iv.setImageResource(R.drawable.yjf_sxh);
				bottom_wuli_iv.setImageResource(R.drawable.yjf_wll);
				bottom_huaxue_iv.setImageResource(R.drawable.yjf_hxh);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 刷新数据
	 */
	private void loadData(String mbType, int mPageNum) {
		// Each call starts a new task on the shared thread pool, so tasks can run at the same time
		// and their pages can reach getList in any order.
		LoadExerciseNoteAsyncTask asyncTask = new LoadExerciseNoteAsyncTask(context, mbType, mPageNum, animDialog);
		asyncTask.setListener(this);
		asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * 加载更多数据
	 */
	private void loadMoreData(String mbType) {
		// Unknown mode strings do nothing. Example: in "error" mode with mErrPage at 1, a stop at
		// the last row raises it to 2 and requests page 2.
		if("all".equals(mbType)) {
			mAllPage++;
			loadData(mbType, mAllPage);
		} else if("error".equals(mbType)) {
			mErrPage++;
			loadData(mbType, mErrPage);
		} else if("favorite".equals(mbType)) {
			mFavPage++;
			loadData(mbType, mFavPage);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE :// 停滑

				// Fires each time scrolling stops on the last row, so every such stop requests a
				// further page; the count label returns only when the first row is visible.
				if(view.getLastVisiblePosition() == view.getCount() - 1) {
					loadMoreData(MB_TYPE);

				}
				if(view.getFirstVisiblePosition() ==0){
					tv_note_count.setVisibility(View.VISIBLE);
				}
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL : // 正在滚动
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING : // 手指离开屏幕头
				// The count header stays hidden during any active scroll or fling.
				tv_note_count.setVisibility(View.GONE);
				break;
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	/**
	 * 题目选项单击
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The detail screen receives the whole buffer of the current mode plus the tapped
		// position, so the position indexes into that list.
		Intent intent = new Intent(getActivity(), QuestionInfoActivity.class);
		if("all".equals(MB_TYPE)) {
			intent.putExtra("questions", mAllQuestions);
		} else if("error".equals(MB_TYPE)) {
			intent.putExtra("questions", mErrQuestions);
			intent.putParcelableArrayListExtra("questions", mErrQuestions);
		} else if("favorite".equals(MB_TYPE)) {
			intent.putExtra("questions", mFavQuestions);
		}
		intent.putExtra("position", position);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Hides the guide and stores "1" under "XTBYDC" so showLead will not show it again.
			case R.id.btn_wzdl:
				relative5.setVisibility(View.GONE);
				linear2.setVisibility(View.VISIBLE);
				PreferenceUtils.putString(context, "XTBYDC", "1");
				break;
			case R.id.btn_left_menu:
				// Index 1 is this screen's slot in the host menu.
				mShow.showContent(1);
				break;
			case R.id.btn_download_print:
				Intent intent=new Intent(context,DownloadPrintActivity.class);
				intent.putExtra("note_type", MB_TYPE);
				startActivity(intent);
				break;
			case R.id.bottom_shuxue_ly:
				// Tapping the tab of the active subject does nothing, and both "27" and "28" count
				// as this tab; otherwise SUBJECTID changes globally and refreshData reloads.
				if (Constants.SUBJECTID.equals("27") || Constants.SUBJECTID.equals("28")) {
	
				} else {
					Constants.SUBJECTID = "27";
					refreshData();
				}
				break;
			case R.id.bottom_wuli_ly:
				if (Constants.SUBJECTID.equals("31")) {
	
				} else {
					Constants.SUBJECTID = "31";
					refreshData();
				}
				break;
			case R.id.bottom_huaxue_ly:
				if (Constants.SUBJECTID.equals("30")) {
	
				} else {
					Constants.SUBJECTID = "30";
					refreshData();
				}
				break;
			default :
				break;
		}
	}

	/**
	 * Clears all three buffers and resets every page counter to 1, then reloads only the current
	 * mode; the other modes refill when onClick(int) finds their lists empty.
	 */
	public void refreshData() {
		mAllQuestions.clear();
		mFavQuestions.clear();
		mErrQuestions.clear();
		// Notifies before the reload so the list empties at once instead of showing the old
		// subject's items.
		exerciseNoteAdapter.notifyDataSetChanged();
		mAllPage = mErrPage = mFavPage = 1;
		loadData(MB_TYPE, 1);
		if(Constants.SUBFLAG.equals("文")){
			footbar_layout_ly.setVisibility(View.GONE);
		}else{
			footbar_layout_ly.setVisibility(View.VISIBLE);
			switch (Integer.valueOf(Constants.SUBJECTID)) {
			case 27:
				bottom_shuxue_iv.setImageResource(R.drawable.yjf_sxl);
				bottom_wuli_iv.setImageResource(R.drawable.yjf_wlh);
				bottom_huaxue_iv.setImageResource(R.drawable.yjf_hxh);
				break;
			case 30:
				bottom_shuxue_iv.setImageResource(R.drawable.yjf_sxh);
				bottom_wuli_iv.setImageResource(R.drawable.yjf_wlh);
				bottom_huaxue_iv.setImageResource(R.drawable.yjf_hxl);
				break;
			case 31:
				bottom_shuxue_iv.setImageResource(R.drawable.yjf_sxh);
				bottom_wuli_iv.setImageResource(R.drawable.yjf_wll);
				bottom_huaxue_iv.setImageResource(R.drawable.yjf_hxh);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(int item) {
		// mPageNum stays 0 when the chosen mode already holds items; otherwise that mode's current
		// page counter is requested. Items 0, 1 and 2 map to "all", "error" and "favorite".
		int mPageNum=0;
		switch (item) {
			case 0 :
				MB_TYPE = "all";
				if(mAllQuestions.size() == 0)
					mPageNum=mAllPage;
				break;
			case 1 :
				MB_TYPE = "error";
				if(mErrQuestions.size() == 0)
					mPageNum=mErrPage;
				break;
			case 2 :
				MB_TYPE = "favorite";
				if(mFavQuestions.size() == 0)
					mPageNum=mFavPage;
				break;
		}
		// A task is started on every selection, including when the mode's list is already filled.
		LoadExerciseNoteAsyncTask asyncTask = new LoadExerciseNoteAsyncTask(context, MB_TYPE, mPageNum, animDialog);
		asyncTask.setListener(this);
		asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void getList(List<Question> list, String type) {
		// A page that returns after the screen was left is dropped.
		if (!isAdded()) {
			return;
		}
		if("all".equals(type)) {
			// A null page appends nothing but still switches the adapter to this mode's buffer, so
			// the list shows the mode that answered last.
			mAllQuestions.addAll(null == list ? new ArrayList<Question>() : list);
			exerciseNoteAdapter.questions = mAllQuestions;
		} else if("favorite".equals(type)) {
			mFavQuestions.addAll(null == list ? new ArrayList<Question>() : list);
			exerciseNoteAdapter.questions = mFavQuestions;
		} else if("error".equals(type)) {
			mErrQuestions.addAll(null == list ? new ArrayList<Question>() : list);
			exerciseNoteAdapter.questions = mErrQuestions;
		}

		animDialog.show();
		exerciseNoteAdapter.notifyDataSetChanged();
		animDialog.dismiss();
		if("all".equals(type)) {
			// The counts come from the "wrongCount" and "favoriteCount" preferences, not from the
			// buffer sizes; Integer.valueOf throws if a stored value is not numeric.
			tv_note_count.setText(Html.fromHtml(getString(R.string.exercise_note_all, Integer.valueOf(PreferenceUtils.getString(context, "wrongCount", "0")), Integer.valueOf(PreferenceUtils.getString(context, "favoriteCount", "0")))));
		} else if("error".equals(type)) {
			tv_note_count.setText(Html.fromHtml(getString(R.string.exercise_note_wrong, Integer.valueOf(PreferenceUtils.getString(context, "wrongCount", "0")))));
		} else if("favorite".equals(type)) {
			tv_note_count.setText(Html.fromHtml(context.getString(R.string.exercise_note_favorite, Integer.valueOf(PreferenceUtils.getString(context, "favoriteCount", "0")))));
		}
	}
	
	/**
	 * Holds the network-error dialog created in onResume so it can be dismissed if it is still
	 * showing on destroy.
	 */
	NotDialog notDialog = null;

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (notDialog != null && notDialog.isShowing()) {
			notDialog.dismiss();
		}
	}
}
