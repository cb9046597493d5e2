/*
 * Shows a learner's ability record: a score, badges, a predicted time set against a standard time,
 * and keypoint mastery set against a target, plus a share action that posts a randomly chosen line
 * about the record. When online, onStart fetches the record with PersonalAbilityAsyncTask, stores
 * it in PersonalDAO and renders it through setData; when offline it renders the stored record.
 * setData builds its description strings with setZTYSTime and setKDZW and rebuilds the badge row.
 * Static fields in Constants are shared state: SUBJECTID decides which footer icon onResume
 * highlights, and footer taps change it and then rerun onStart and onResume. A share choice from
 * SharedDialog reaches onSelected, which builds its text with getSharedContent from the last
 * loaded personal and badges.
 */
package com.fennovo.app.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;
import com.fennovo.app.R;
import com.fennovo.app.bean.Badge;
import com.fennovo.app.bean.Personal;
import com.fennovo.app.common.Common;
import com.fennovo.app.common.Constants;
import com.fennovo.app.db.PersonalDAO;
import com.fennovo.app.task.PersonalAbilityAsyncTask;
import com.fennovo.app.task.PersonalAbilityAsyncTask.ObtainData;
import com.fennovo.app.ui.AbilityTimeActivity;
import com.fennovo.app.ui.ContreMasterDetailActivity;
import com.fennovo.app.ui.IWeiboShareCallback;
import com.fennovo.app.ui.view.AnimDialog;
import com.fennovo.app.ui.view.BadgeView;
import com.fennovo.app.ui.view.BigPictureDialog;
import com.fennovo.app.ui.view.ProgressRing;
import com.fennovo.app.ui.view.ScoreBoardView;
import com.fennovo.app.ui.view.SharedDialog;
import com.fennovo.app.ui.view.SharedDialog.OnSelectedListener;
import com.fennovo.app.util.PreferenceUtils;
import com.fennovo.app.util.Shared;

import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalAbilityFragment extends BaseFragment implements
		OnClickListener, OnSelectedListener {

	private Button btn_share, btn_ztys_time, btn_check_detail;
	Button btn_wzdl;
	private LinearLayout ll_badge_list;
	private ScoreBoardView sbv_score;
	private TextView tv_ztys_time, tv_kdzw_desc;
	private ProgressRing pr_keypoint_grasp;
	private List<Badge> badges;
	Context context;
	/**
	 * personal is assigned in onStart from the server or, offline or when the fetch fails, from the
	 * cached record; badges only in the online callback.
	 */
	Personal personal;
	UMSocialService mController;
	ScrollView scrollydc;
	ImageView ydc_xxzx;
	RelativeLayout relative7;
	LinearLayout linear2;
	private LinearLayout footbar_layout_ly,bottom_shuxue_ly,bottom_wuli_ly,bottom_huaxue_ly;
	private ImageView bottom_shuxue_iv,bottom_wuli_iv,bottom_huaxue_iv;
	int guideTaps = 0;

	/**
	 * Inflates the layout, keeps the activity as the context for later dialogs, DAO and preference
	 * calls, obtains the sharing service and binds the views; no data is loaded until onStart.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Constants.PAGE_NUM="3";
		View rootView = inflater.inflate(R.layout.fragment_personal_ability,
				container, false);
		context = getActivity();
		init(context, context.getString(R.string.personal_ability),
				new UMImage(context, R.drawable.ic_launcher));
		findView(rootView);
		return rootView;
	}

	/**
	 * Shows the guide overlay and hides linear2 only while the "YDCGRNL" preference still has its
	 * default "0"; the second guide tap in onClick stores "1".
	 */
	private void showLead() {
		if (PreferenceUtils.getString(context, "YDCGRNL", "0").equals("0")) {
			relative7.setVisibility(View.VISIBLE);
			linear2.setVisibility(View.GONE);
		}
	}

	/**
	 * Obtains the sharing service instance that onSelected and onActivityResult use.
	 */
	private void init(Context context, String content, UMImage umImage) {
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	}

	@Override
	public void onResume() {
		super.onResume();
		// When SUBFLAG is "文" the subject footer is hidden. Otherwise SUBJECTID must parse as an
		// integer: 27, 30 and 31 each give one icon its drawable ending in "l" and the other two
		// their drawable ending in "h", and any other id, such as 28, leaves the icons as they
		// were.
		if (Constants.SUBFLAG.equals("文")) {
			footbar_layout_ly.setVisibility(View.GONE);
		}else{
			footbar_layout_ly.setVisibility(View.VISIBLE);
			int s = Integer.valueOf(Constants.SUBJECTID);
			switch (s) {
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
		
	    // Waits for the next layout pass because getBottom is 0 before layout; the listener
	    // removes itself first, so each onResume call scrolls to the image's bottom only once.
	    ydc_xxzx.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {  
            @Override  
            public void onGlobalLayout() {  
            	ydc_xxzx.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
                scrollydc.scrollTo(0, ydc_xxzx.getBottom());  
            }  
        });  

	}

	@Override
	public void onStart() {
		super.onStart();
		// Online path: a non-cancelable dialog stays up until the task ends, and each call starts
		// a new task on its own two-thread pool. personal is not cleared here, so after a subject
		// switch the cache fallback in onPostExecute runs only if no record was ever loaded.
		if (Common.isNetworkConnected(context)) {
			final AnimDialog animDialog = new AnimDialog(getActivity(),
					R.style.Dialog);
			animDialog.setCancelable(false);
			animDialog.show();
			PersonalAbilityAsyncTask task = new PersonalAbilityAsyncTask(
					context, true) {
				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					// A failed fetch calls nothing back: the dialog closes here too and, as offline,
					// the kept record is shown when nothing was fetched.
					animDialog.dismiss();
					if (personal == null && isAdded()) {
						setData(personal = PersonalDAO.getInstance(context).read());
					}
				}
			};
			task.executeOnExecutor(Executors.newFixedThreadPool(2));
			task.setObtainData(new ObtainData() {

				@Override
				public void getJSONObject(JSONObject jo) {
					animDialog.dismiss();
					try {
						// The record is read from the "data" key. It replaces personal, is written
						// to the cache for later offline use, and supplies badges for
						// getSharedContent. A JSONException leaves personal and the cache
						// unchanged and only prints the trace.
						JSONObject data = jo.getJSONObject("data");
						personal = new Personal(data);
						PersonalDAO.getInstance(context).update(personal);
						badges = personal.getBadges();
						// A reply that comes after the screen was left is kept but not shown.
						if (isAdded()) {
							setData(personal);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			// Offline path: the cached record is read and shown at once, with no dialog.
			setData(personal = PersonalDAO.getInstance(context).read());
		}
	}

	/**
	 * The score is shown with one decimal, so 87.26 displays as "87.3". The badge row is rebuilt
	 * only for a non-empty list, so a record without badges keeps the badge views of an earlier
	 * record.
	 */
	private void setData(Personal personal) {
		sbv_score.setScore(String.format("%.1f", personal.getScore()));
		List<Badge> badges = personal.getBadges();
		if (badges != null && badges.size() != 0) {
			setBadgeView(badges);
		}
		// An empty string from setZTYSTime or setKDZW means one of its inputs was 0; the matching
		// text is then hidden and its detail button disabled.
		String ztys = setZTYSTime(personal.getUserPredictGaokaoTime(),
				personal.getStandard());
		if (!"".equals(ztys)) {
			btn_ztys_time.setEnabled(true);
			tv_ztys_time.setVisibility(View.VISIBLE);
			tv_ztys_time.setText(Html.fromHtml(ztys));
		} else {
			btn_ztys_time.setEnabled(false);
			tv_ztys_time.setVisibility(View.GONE);
		}

		// subjectStatus is scaled by 100. For 0.456 the ring is set to 45 because the cast
		// truncates, while the label shows "45.6%".
		double progress = personal.getSubjectStatus();
		pr_keypoint_grasp.setMaxProgress(100);
		pr_keypoint_grasp.setCurProgress((int) (100 * progress));
		pr_keypoint_grasp.setPercentText(String.format("%.1f%%", 100 * progress));

		String kdzw = setKDZW(personal.getTargetStatus(),
				personal.getSubjectStatus(), personal.getTargetScore());
		if (!"".equals(kdzw)) {
			btn_check_detail.setEnabled(true);
			tv_kdzw_desc.setVisibility(View.VISIBLE);
			tv_kdzw_desc.setText(Html.fromHtml(kdzw));
		} else {
			btn_check_detail.setEnabled(false);
			tv_kdzw_desc.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns "" unless both statuses are nonzero. Otherwise the gap is converted to percentage
	 * points and the sign picks the string: a subject status of 0.62 against a target of 0.50
	 * gives about 12.0 with kdzw_desc_gt, and equal values also take the gt branch, with 0.
	 */
	private String setKDZW(double targetStatus, double subjectStatus,
			int targetScore) {
		String desc = "";
		if (targetStatus != 0 && subjectStatus != 0) {
			if (subjectStatus - targetStatus >= 0) {
				double result = (subjectStatus - targetStatus) * 100;
				desc = getString(R.string.kdzw_desc_gt, targetScore, result);
			} else {
				double result = (targetStatus - subjectStatus) * 100;
				desc = getString(R.string.kdzw_desc_lt, targetScore, result);
			}
		}
		return desc;
	}

	/**
	 * Follows the same pattern for times. It returns "" when either value is 0; otherwise the
	 * absolute difference goes through Common.Sec2MinSec into ztys_desc_gt when the prediction is
	 * at or above the standard, or ztys_desc_lt when below. For example, 5400 against 5000 passes
	 * 400 to the gt string.
	 */
	private String setZTYSTime(int userPredictGaokaoTime, int standard) {
		String ztys = "";
		if (userPredictGaokaoTime != 0 && standard != 0) {
			if (userPredictGaokaoTime - standard >= 0) {
				ztys = getString(
						R.string.ztys_desc_gt,
						Common.Sec2MinSec((userPredictGaokaoTime - standard)));
			} else {
				ztys = String.format(
						getResources().getString(R.string.ztys_desc_lt),
						Common.Sec2MinSec((standard - userPredictGaokaoTime)));
			}
		}
		return ztys;
	}

	/**
	 * Clears the row first, so repeated setData calls do not stack badges. Only the two known type
	 * strings get an image and text; any other type still adds a view with only its level, tag and
	 * click handler.
	 */
	private void setBadgeView(List<Badge> badges) {
		ll_badge_list.removeAllViews();
		if (null != badges && badges.size() > 0) {
			for (int i = 0; i < badges.size(); i++) {
				Badge badge = badges.get(i);
				BadgeView bv = new BadgeView(context);
				bv.setBadgeLevel(badges.get(i).getLevel());
				String badgeType = badges.get(i).getType();
				if ("badge_correctQuestionCount".equals(badgeType)) {
					bv.setBadgeImage(R.drawable.badge_shinajiuwen_icon);
					bv.setText(
							Html.fromHtml(getString(R.string.you_got_badge,
									badge.getName())),
							getString(R.string.approximately_right,
									badge.getExp()));
				} else if ("badge_passedChapterCount".equals(badgeType)) {
					bv.setBadgeImage(R.drawable.badge_guoguanzhanjiang_icon);
					bv.setText(
							Html.fromHtml(getString(R.string.you_got_badge,
									badge.getName())),
							getString(R.string.continously_break,
									badge.getExp()));
				}
				// The Badge is stored on the view's tag, so the click handler reads back the badge
				// that was tapped; the dialog is shown before its data is set.
				bv.setTag(badge);
				bv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						BigPictureDialog bigPictureDialog = new BigPictureDialog(
								context, R.style.Dialog);
						bigPictureDialog.show();
						bigPictureDialog.setData(context, ((Badge) v.getTag()));
					}
				});
				ll_badge_list.addView(bv);
			}
		}
	}

	/**
	 * Binds every view and click listener, and onResume, onStart and setData all depend on it
	 * having run. The ring starts from the saved "personal_ability_progress" value until setData
	 * replaces it.
	 */
	private void findView(View view) {
		btn_left_menu = (Button) view.findViewById(R.id.btn_left_menu);
		iv_light = (ImageView) view.findViewById(R.id.iv_light);
		btn_left_menu.setOnClickListener(this);
		btn_share = (Button) view.findViewById(R.id.btn_share);
		sbv_score = (ScoreBoardView) view.findViewById(R.id.sbv_score);
		ll_badge_list = (LinearLayout) view.findViewById(R.id.ll_badge_list);
		tv_ztys_time = (TextView) view.findViewById(R.id.tv_ztys_time);
		btn_ztys_time = (Button) view.findViewById(R.id.btn_ztys_time);
		pr_keypoint_grasp = (ProgressRing) view.findViewById(R.id.pr_keypoint_grasp);
		pr_keypoint_grasp.setMaxProgress(100);
		pr_keypoint_grasp.setCurProgress(PreferenceUtils.getInt(context, "personal_ability_progress", 0));
		tv_kdzw_desc = (TextView) view.findViewById(R.id.tv_kdzw_desc);
		btn_check_detail = (Button) view.findViewById(R.id.btn_check_detail);
		
		scrollydc = (ScrollView) view.findViewById(R.id.scrollydc);
		ydc_xxzx = (ImageView) view.findViewById(R.id.ydc_xxzx);
		btn_wzdl = (Button) view.findViewById(R.id.btn_wzdl);
		relative7 =  (RelativeLayout) view.findViewById(R.id.relative7);
		linear2 =  (LinearLayout) view.findViewById(R.id.linear2);
		
		bottom_shuxue_ly =  (LinearLayout) view.findViewById(R.id.bottom_shuxue_ly);
		bottom_wuli_ly =  (LinearLayout) view.findViewById(R.id.bottom_wuli_ly);
		bottom_huaxue_ly =  (LinearLayout) view.findViewById(R.id.bottom_huaxue_ly);
		footbar_layout_ly =  (LinearLayout) view.findViewById(R.id.footbar_layout_ly);
		bottom_shuxue_iv =  (ImageView) view.findViewById(R.id.bottom_shuxue_iv);
		bottom_wuli_iv =  (ImageView) view.findViewById(R.id.bottom_wuli_iv);
		bottom_huaxue_iv =  (ImageView) view.findViewById(R.id.bottom_huaxue_iv);
		bottom_shuxue_ly.setOnClickListener(this);
		bottom_wuli_ly.setOnClickListener(this);
		bottom_huaxue_ly.setOnClickListener(this);
		btn_wzdl.setOnClickListener(this);
		btn_share.setOnClickListener(this);
		btn_ztys_time.setOnClickListener(this);
		btn_check_detail.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_wzdl:
			// guideTaps counts taps on the guide button. The first tap swaps the image and moves
			// the button. The second hides the overlay and saves "YDCGRNL" as "1", so showLead
			// skips it afterwards. Later taps change nothing.
			if (guideTaps==0) {
				ydc_xxzx.setImageResource(R.drawable.ydc_grnl);
				btn_wzdl.setBackgroundResource(R.drawable.ydc_btn_wzdl);
				RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				rl.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
				rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				// Pixel margins for the moved button are picked from three screen-height bands: at
				// least 1920, at most 800, and everything between. A height of 1280, for example,
				// gets a top margin of 1000 and a right margin of 100.
				int y=Constants.getScreenHeight(getActivity());
				if (y>=1920) {
					rl.topMargin=1660;
					rl.rightMargin=140;
				}else if (y<=800) {
					rl.topMargin=750;
					rl.rightMargin=70;
				} else {
					rl.topMargin=1000;
					rl.rightMargin=100;
				}
				btn_wzdl.setLayoutParams(rl);
				scrollydc.scrollTo(0, ydc_xxzx.getBottom());  
			}
			if (guideTaps==1) {
				relative7.setVisibility(View.GONE);
				linear2.setVisibility(View.VISIBLE);
				PreferenceUtils.putString(context, "YDCGRNL", "1");
			}
			guideTaps++;
			
			break;
		// The dialog reports the chosen target back through onSelected, because this fragment
		// registers itself as its listener.
		case R.id.btn_share:
			final SharedDialog sharedDialog = new SharedDialog(context, R.style.Dialog);
			sharedDialog.show();
			sharedDialog.setSelectedListener(this);
			break;
		case R.id.btn_left_menu:
			mShow.showContent(2);
			break;
		case R.id.btn_ztys_time:
			// Both detail screens need the network; offline, only a toast is shown.
			if (Common.isNetworkConnected(context)) {
				startActivity(new Intent(context, AbilityTimeActivity.class));
			} else {
				Toast.makeText(context, R.string.network_error,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_check_detail:
			if (Common.isNetworkConnected(context)) {
				startActivity(new Intent(context, ContreMasterDetailActivity.class));
			} else {
				Toast.makeText(context, R.string.network_error,
						Toast.LENGTH_SHORT).show();
			}
			break;
			
		// A footer tap changes the global subject id and calls onStart and onResume directly,
		// which fetches the data again and repaints the footer icons. Tapping the current subject
		// does nothing, and for this button both 27 and 28 count as current.
		case R.id.bottom_shuxue_ly:
			if (!Constants.SUBJECTID.equals("27") && !Constants.SUBJECTID.equals("28")) {
				Constants.SUBJECTID="27";
				onStart();
				onResume();
			}
			break;
		case R.id.bottom_wuli_ly:
			if (!Constants.SUBJECTID.equals("31")) {
				Constants.SUBJECTID="31";
				onStart();
				onResume();
			}
			break;
		case R.id.bottom_huaxue_ly:
			if (!Constants.SUBJECTID.equals("30")) {
				Constants.SUBJECTID="30";
				onStart();
				onResume();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Passes the activity result to the sharing service's handler for that request code, when one
	 * is registered, so that authorization started by a share can complete.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Picks one template from the personal_ability array and fills it in. The index rounds a
	 * uniform value over 0 to length-1, so with five entries 0 and 4 come up half as often as 1 to
	 * 3. Cases 2 to 4 read personal, so it has to be loaded before a share.
	 */
	public String getSharedContent() {
		String sharedContent = "";
		TypedArray array = getResources().obtainTypedArray(
				R.array.personal_ability);
		int random = (int) Math.round(Math.random() * (array.length() - 1));
		// Without badges, cases 0 and 1 fall through to the next case
		switch (random) {
		case 0:
			if (null != badges && badges.size() > 0) {
				String temp = "";
				// lastIndex is always badges.size() - 1, so the last badge is the one quoted, never
				// a random one.
				int lastIndex = Math.round(badges.size() - 1);
				temp = badges.get(Math.round(lastIndex)).getName();
				sharedContent = String.format(array.getString(random), temp);
				break;
			}
		case 1:
			if (null != badges && badges.size() > 0) {
				String temp = "";
				// The phrase depends on the last badge's type: a chapter badge puts its exp into
				// the chapter phrase, and any other type puts it into the correct-answer phrase.
				int lastIndex = Math.round(badges.size() - 1);
				String badgeType = badges.get(Math.round(lastIndex)).getType();
				int exp = badges.get(Math.round(lastIndex)).getExp();
				if ("badge_passedChapterCount".equals(badgeType)) {
					temp = "闯关" + exp + "个知识点";
				} else {
					temp = "做对" + exp + "道题";
				}
				sharedContent = String.format(array.getString(random), temp);
				break;
			}
		case 2:
			String temp = "";
			// A predicted time equal to the standard takes the else phrase.
			if (personal.getUserPredictGaokaoTime() > personal.getStandard()) {
				temp = "超出了高考标准时间，先让我哭一鼻子去吧！";
			} else {
				temp = "竟然低于高考标准时间，妹纸们，快到碗里来！！";
			}
			sharedContent = String.format(array.getString(random), temp);
			break;
		case 3:
			sharedContent = String.format(array.getString(random),
					personal.getScore());
			break;
		case 4:
			sharedContent = String.format(array.getString(random),
					personal.getScore());
			break;
		default:
			break;
		}
		// Reached on every path, including the default case, which returns "".
		array.recycle();
		return sharedContent;
	}

	@Override
	public void onSelected(int position) {
		String shareContent = getSharedContent();
		Shared shared = new Shared(context, mController);
		switch (position) {
		case 0:
			shared.shareWXFriends(shareContent, "高考易加分", "http://a.app.qq.com/o/simple.jsp?pkgname=com.fennovo.app", new UMImage(context, R.drawable.ic_launcher_bg));
			break;
		case 1:
			shared.shareQQ(shareContent, "高考易加分", "http://a.app.qq.com/o/simple.jsp?pkgname=com.fennovo.app", new UMImage(context, R.drawable.ic_launcher_bg));
			break;
		case 2:
			shared.shareQZone(shareContent, "高考易加分", "http://a.app.qq.com/o/simple.jsp?pkgname=com.fennovo.app", new UMImage(context, R.drawable.ic_launcher_bg));
			break;
		case 3:
			shared.shareSinaWeibo(shareContent, "高考易加分", "http://a.app.qq.com/o/simple.jsp?pkgname=com.fennovo.app", new UMImage(context, R.drawable.ic_launcher_bg), (IWeiboShareCallback) context, null);
			break;
		default:
			break;
		}
	}
}
