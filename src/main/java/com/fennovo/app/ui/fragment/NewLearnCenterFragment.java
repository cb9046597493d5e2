/*
 * Shows the user's learning target in a list, with two badge bars for offline exercises and
 * routine missions and a footer for picking a subject. onCreateView registers a broadcast receiver
 * and binds the views. Each connected onResume shows a loading dialog and runs
 * ObtainLearnTargetTask. If the first target's current score has reached its target score and a
 * list adapter already exists, findNextTarget runs TargetListTask on a thread, picks the next
 * higher target and hands it to SwitchTargetTask, which replaces the list and shows a
 * congratulation dialog. The badge counts come from shared preferences and are re-read when the
 * receiver gets matching broadcasts.
 */
package com.fennovo.app.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fennovo.app.R;
import com.fennovo.app.bean.LearnTarget;
import com.fennovo.app.bean.Offline;
import com.fennovo.app.bean.RoutineWork;
import com.fennovo.app.common.Common;
import com.fennovo.app.common.Constants;
import com.fennovo.app.handler.CustomHandler;
import com.fennovo.app.http.HttpRequest;
import com.fennovo.app.log.Log;
import com.fennovo.app.task.AddTargetTask;
import com.fennovo.app.task.TargetListTask;
import com.fennovo.app.ui.AddTargetActivity;
import com.fennovo.app.ui.OfflineExerciseActivity;
import com.fennovo.app.ui.RoutineWorkActivity;
import com.fennovo.app.ui.TestDataActivity;
import com.fennovo.app.ui.VolumeExerciseActivity;
import com.fennovo.app.ui.adapter.LearnCenterTargetAdapter;
import com.fennovo.app.ui.view.AnimDialog;
import com.fennovo.app.ui.view.ChewingGumBar;
import com.fennovo.app.ui.view.NotDialog;
import com.fennovo.app.ui.view.OneDialog;
import com.fennovo.app.util.PreferenceUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewLearnCenterFragment extends BaseFragment implements
		View.OnClickListener, OneDialog.OnBtnClickListener {
	/**
	 * Broadcast action that makes the receiver refresh the offline bar; the receiver also listens
	 * for "NEW_MISSION".
	 */
	public static final String ACTION = "UPDATE_PENDING_MESSAGE";
	Button btn_add_target;
	ChewingGumBar cgb_offline, cgb_mission;
	ListView lv_learn_target;
	BroadcastReceiver receiver;
	Context context;
	View hint_top_devider;
	LearnCenterTargetAdapter adapter;
	ImageView ydc_xxzx;
	Button btn_xyb;
	RelativeLayout relative1;
	LinearLayout linear2;

	/**
	 * Current score of the first target from the last load, which btn_add_target checks against
	 * its limit of 120.
	 */
	int tScore = 0;
	int guideTaps = 0;
	Button btn_zjlx;
	Button btn_kdzl;
	/**
	 * Loading dialog, created anew on every connected onResume. The list task, the next-target
	 * handler and SwitchTargetTask dismiss it when they finish, checking null and isShowing first.
	 */
	AnimDialog anim;
	// 底部学科
	private LinearLayout bottom_shuxue_ly;
	private LinearLayout bottom_wuli_ly;
	private LinearLayout bottom_huaxue_ly;
	private ImageView bottom_shuxue_iv;
	private ImageView bottom_wuli_iv;
	private ImageView bottom_huaxue_iv;
	private LinearLayout footbar_layout_ly;

	boolean offline = false;
	boolean mission = false;
	NotDialog notDialog = null;

	OneDialog one;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Constants.PAGE_NUM = "1";
		context = getActivity();
		notDialog = new NotDialog(getActivity(), R.style.Dialog);
		View rootView = inflater.inflate(R.layout.fragment_new_learn_center,
				container, false);

		// The receiver is registered before findView binds the bars it updates. Broadcasts
		// registered this way are delivered on the main thread, so onReceive cannot run until
		// onCreateView has returned and the views are bound.
		registerReceiver();
		findView(rootView);
		updateOfflineButton();
		updateMissionButton();
		if (offline || mission) {
			hint_top_devider.setVisibility(View.VISIBLE);
		} else {
			hint_top_devider.setVisibility(View.GONE);
		}
		return rootView;
	}

	/**
	 * 显示学习中心引导
	 */
	private void showLead() {
		// The guide shows only while "LINEARCENTER" still has its default "0"; the second tap on
		// btn_xyb stores "1".
		if (PreferenceUtils.getString(context, "LINEARCENTER", "0")
				.equals("0")) {
			relative1.setVisibility(View.VISIBLE);
			linear2.setVisibility(View.GONE);

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Offline, no task runs and the footer is left as it was; the new NotDialog replaces the
		// one onDestroy dismisses.
		if (Common.isNetworkConnected(getActivity())) {
			ObtainLearnTargetTask learnTargetTask = new ObtainLearnTargetTask();
			// The dialog cannot be cancelled with the back key, so it stays up until one of the
			// loading paths dismisses it. This also happens on the direct onResume calls made by
			// footer clicks.
			anim = new AnimDialog(context, R.style.Dialog);
			anim.setCancelable(false);// 不可以用“返回键”取消
			anim.show();
			anim.setDesc("努力加载中……");
			learnTargetTask.execute();

			// In each switch case below, one footer image gets a drawable that differs from the
			// other two, matching the subject id that footer item sets in onClick.
			if (Constants.SUBFLAG.equals("文")) {
				footbar_layout_ly.setVisibility(View.GONE);
				btn_kdzl.setText("常用公式");
			} else {
				footbar_layout_ly.setVisibility(View.VISIBLE);
				// SUBJECTID must be numeric text. An id with no case, such as "28", which the
				// first footer item treats as already selected, leaves the images and the label
				// unchanged.
				int s = Integer.valueOf(Constants.SUBJECTID);
				switch (s) {
				case 27:
					bottom_shuxue_iv.setImageResource(R.drawable.yjf_sxl);
					bottom_wuli_iv.setImageResource(R.drawable.yjf_wlh);
					bottom_huaxue_iv.setImageResource(R.drawable.yjf_hxh);
					btn_kdzl.setText("常用公式");
					break;
				case 30:
					bottom_shuxue_iv.setImageResource(R.drawable.yjf_sxh);
					bottom_wuli_iv.setImageResource(R.drawable.yjf_wlh);
					bottom_huaxue_iv.setImageResource(R.drawable.yjf_hxl);
					btn_kdzl.setText("公式原理");
					break;
				case 31:
					bottom_shuxue_iv.setImageResource(R.drawable.yjf_sxh);
					bottom_wuli_iv.setImageResource(R.drawable.yjf_wll);
					bottom_huaxue_iv.setImageResource(R.drawable.yjf_hxh);
					btn_kdzl.setText("常用公式");
					break;
				}

			}
		} else {
			notDialog = NotDialog.createDialog(context,
					NotDialog.Identifier.NETWORK_ERROR);
		}

		// The badges are refreshed on both the online and offline paths because they read only
		// preferences.
		updateOfflineButton();
		updateMissionButton();
		if (offline || mission) {
			hint_top_devider.setVisibility(View.VISIBLE);
		} else {
			hint_top_devider.setVisibility(View.GONE);
		}
	}

	private void updateOfflineButton() {
		// offline_count only decides visibility. The number shown is pending_click plus
		// pending_report, so stored values of 2 and 3 show 5, and missing keys count as 0.
		int offline_count = PreferenceUtils.getInt(context, "offline_count",
				0);
		int pending_count = PreferenceUtils.getInt(context, "pending_click",
				0) + PreferenceUtils.getInt(context, "pending_report", 0);
		cgb_offline.setPendingCount(pending_count);
		cgb_offline.setVisibility(offline_count > 0 ? View.VISIBLE : View.GONE);
		if (offline_count <= 0) {
			offline = false;
		}
	}

	private void updateMissionButton() {
		// Same scheme as the offline bar: mission_count decides visibility and pending_mission is
		// the number shown.
		int mission_count = PreferenceUtils.getInt(context, "mission_count", 0);
		int pending_count = PreferenceUtils.getInt(context, "pending_mission",
				0);
		cgb_mission.setPendingCount(pending_count);
		cgb_mission.setVisibility(mission_count > 0 ? View.VISIBLE
				: View.GONE);
		if (mission_count <= 0) {
			mission = false;
		}
	}

	private void registerReceiver() {
		IntentFilter inf = new IntentFilter(ACTION);
		inf.addAction("NEW_MISSION");
		// The receiver object is created only when none exists; onDestroy unregisters it and
		// clears the field.
		if (receiver == null) {
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					if (action != null) {
						if (ACTION.equals(action)) {
							onBackgroundDownloadActionReceived(intent);
						} else if ("NEW_MISSION".equals(action)) {
							onRoutineWorkActionReceived(intent);
						}
					}
				}
			};
		}
		context.registerReceiver(receiver, inf);
	}

	private void onRoutineWorkActionReceived(Intent intent) {
		// Only a non-empty notify_today list triggers a refresh, and the counts are then re-read
		// from preferences, not from the intent.
		List<RoutineWork> list = intent
				.getParcelableArrayListExtra("notify_today");
		if (list != null && list.size() > 0) {
			updateMissionButton();
		}
	}

	private void onBackgroundDownloadActionReceived(Intent intent) {
		// A refresh needs a non-zero keypoint_id plus either a completed download or report_status
		// true. Missing extras default to 0 and false, so a broadcast carrying DOWNLOAD_COMPLETE
		// but no keypoint_id is ignored.
		int status = intent.getIntExtra("download_status", 0);
		boolean report = intent.getBooleanExtra("report_status", false);
		int keyId = intent.getIntExtra("keypoint_id", 0);
		if (keyId != 0 && (status == Offline.DOWNLOAD_COMPLETE || report)) {
			updateOfflineButton();
		}
	}

	private void findView(View view) {
		btn_left_menu = (Button) view.findViewById(R.id.btn_left_menu);
		iv_light = (ImageView) view.findViewById(R.id.iv_light);
		btn_add_target = (Button) view.findViewById(R.id.btn_add_target);
		cgb_offline = (ChewingGumBar) view.findViewById(R.id.cgb_offline);
		cgb_mission = (ChewingGumBar) view.findViewById(R.id.cgb_mission);
		lv_learn_target = (ListView) view.findViewById(R.id.lv_learn_target);
		hint_top_devider = view.findViewById(R.id.hint_top_devider);
		ydc_xxzx = (ImageView) view.findViewById(R.id.ydc_xxzx);
		btn_xyb = (Button) view.findViewById(R.id.btn_xyb);
		relative1 = (RelativeLayout) view.findViewById(R.id.relative1);
		linear2 = (LinearLayout) view.findViewById(R.id.linear2);
		btn_zjlx = (Button) view.findViewById(R.id.btn_zjlx);
		btn_kdzl = (Button) view.findViewById(R.id.btn_kdzl);
		// 底部学科
		bottom_shuxue_ly = (LinearLayout) view
				.findViewById(R.id.bottom_shuxue_ly);
		bottom_wuli_ly = (LinearLayout) view.findViewById(R.id.bottom_wuli_ly);
		bottom_huaxue_ly = (LinearLayout) view
				.findViewById(R.id.bottom_huaxue_ly);

		footbar_layout_ly = (LinearLayout) view
				.findViewById(R.id.footbar_layout_ly);

		bottom_shuxue_iv = (ImageView) view.findViewById(R.id.bottom_shuxue_iv);
		bottom_wuli_iv = (ImageView) view.findViewById(R.id.bottom_wuli_iv);
		bottom_huaxue_iv = (ImageView) view.findViewById(R.id.bottom_huaxue_iv);

		// Every view wired here routes to onClick, which dispatches on the view id.
		bottom_shuxue_ly.setOnClickListener(this);
		bottom_wuli_ly.setOnClickListener(this);
		bottom_huaxue_ly.setOnClickListener(this);

		btn_left_menu.setOnClickListener(this);
		btn_add_target.setOnClickListener(this);
		cgb_offline.setOnClickListener(this);
		cgb_mission.setOnClickListener(this);
		btn_zjlx.setOnClickListener(this);
		btn_kdzl.setOnClickListener(this);
		btn_xyb.setOnClickListener(this);
	}

	@Override
	public void onOkClick(OneDialog.Identifier id) {
		// one is only assigned the congratulation dialog in SwitchTargetTask, so this closes that
		// dialog.
		if ((one != null) && (one.isShowing())) {
			one.dismiss();
		}
	}

	private class ObtainLearnTargetTask extends
			AsyncTask<Void, Integer, List<LearnTarget>> {
		@Override
		protected List<LearnTarget> doInBackground(Void... params) {
			List<LearnTarget> list = null;
			// Connectivity is checked again because the task runs after onResume's check. With no
			// network or unparseable JSON the task returns null, and onPostExecute then only
			// closes the dialog.
			if (Common.isNetworkConnected(context)) {
				Map<String, String> map = new HashMap<String, String>();
				// The stored token, or an empty string if none was saved, goes out with the
				// current subject id.
				map.put("token",
						PreferenceUtils.getString(context, "TOKEN", ""));
				map.put("subject_id", Constants.SUBJECTID);
				String json = HttpRequest.doGet(
						Constants.API_STUDY_CENTER_TARGET_INFO, map);
				Log.e("LearnCenterFragment", json);
				try {
					JSONObject jo = new JSONObject(json);
					JSONArray data = jo.optJSONArray("data");
					list = LearnTarget.fromJSONArray(context, data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<LearnTarget> result) {
			super.onPostExecute(result);
			if (result != null && result.size() > 0) {
				LearnTarget target = result.get(0);
				// Both scores arrive as strings and are parsed; only the first target in the list
				// is compared.
				int targetScore = Integer.parseInt(target.getTargetScore());
				int currentScore = Integer.parseInt(target.getCurrentScore());
				// tScore is set before the branch, so the 120 limit on btn_add_target sees the
				// fresh score even when a switch follows.
				tScore = currentScore;
				// Once the current score reaches the target, the next target is requested; this
				// happens only when an adapter already exists, so the first load always shows the
				// list. The loading dialog stays up until the switch finishes or finds nothing to do.
				if (targetScore <= currentScore && adapter != null) {
					switchToNextTarget();
				} else {
					if (anim != null && anim.isShowing()) {
						anim.dismiss();
					}
					if (result != null && result.size() > 0) {
						lv_learn_target.setAdapter(adapter = new LearnCenterTargetAdapter(
								context, result));
					}
				}
			} else if (anim != null && anim.isShowing()) {
				// No target came back (no network, an unreadable reply or none listed): the list
				// stays as it was and only the dialog closes.
				anim.dismiss();
			}
		}

		/**
		 * Delegates to the outer findNextTarget and leaves the loading dialog showing for that
		 * path to close.
		 */
		private void switchToNextTarget() {
			NewLearnCenterFragment.this.findNextTarget();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left_menu:
			mShow.showContent(0);
			break;
		case R.id.cgb_offline:
			// Offline exercises open only once "OFFLINEDOWNOVER" equals "over"; the default "no"
			// shows a toast instead.
			String offlineDownOver = PreferenceUtils.getString(context,
					"OFFLINEDOWNOVER", "no");
			if (offlineDownOver.equals("over")) {
				startActivity(new Intent(context, OfflineExerciseActivity.class));
			} else {
				Toast.makeText(context, "试题下载中，请稍后...", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.cgb_mission:
			startActivity(new Intent(context, RoutineWorkActivity.class));
			break;
		case R.id.btn_xyb:
			// guideTaps counts taps on btn_xyb. The first tap swaps the guide image and moves the
			// button; the second hides the guide and saves the flag.
			if (guideTaps == 0) {
				ydc_xxzx.setImageResource(R.drawable.ydc_xxzx1);
				btn_xyb.setBackgroundResource(R.drawable.ydc_btn_wzdl);
				RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				rl.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				// The bottom margin in pixels depends on screen height. A height above 1080 gets
				// 150, 800 or less gets 65, and anything between, such as 960, gets 100.
				int y = Constants.getScreenHeight(getActivity());
				if (1080 < y) {
					rl.bottomMargin = 150;
				} else if (y <= 800) {
					rl.bottomMargin = 65;
				} else {
					rl.bottomMargin = 100;
				}

				btn_xyb.setLayoutParams(rl);

			}

			if (guideTaps == 1) {
				relative1.setVisibility(View.GONE);
				linear2.setVisibility(View.VISIBLE);
				PreferenceUtils.putString(context, "LINEARCENTER", "1");
			}
			guideTaps++;

			break;
		case R.id.btn_add_target:
			// A score of 120 or more shows a toast and returns before the activity starts: 120 is
			// blocked, 119 opens AddTargetActivity.
			if (tScore >= 120) {
				Toast.makeText(context, "没有更高的目标啦", Toast.LENGTH_SHORT).show();
				return;
			}

			Intent intent = new Intent(context, AddTargetActivity.class);
			startActivityForResult(intent, 10);
			break;
		case R.id.btn_zjlx:
			Intent intent2 = new Intent(context, VolumeExerciseActivity.class);
			startActivity(intent2);
			break;
		case R.id.btn_kdzl:
			Intent intent3 = new Intent(context, TestDataActivity.class);
			startActivity(intent3);
			break;
		case R.id.bottom_shuxue_ly:
			// Footer clicks change the global SUBJECTID and call onResume directly to reload the
			// list and repaint the footer. Tapping the subject already selected does nothing, and
			// the first item counts both "27" and "28" as selected.
			if (!Constants.SUBJECTID.equals("27")
					&& !Constants.SUBJECTID.equals("28")) {
				Constants.SUBJECTID = "27";
				onResume();
			}
			break;
		case R.id.bottom_wuli_ly:
			if (!Constants.SUBJECTID.equals("31")) {
				Constants.SUBJECTID = "31";
				onResume();
			}
			break;
		case R.id.bottom_huaxue_ly:
			if (!Constants.SUBJECTID.equals("30")) {
				Constants.SUBJECTID = "30";
				onResume();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 请求服务器获取下一个目标
	 */
	private void findNextTarget() {
		// TargetListTask runs on a plain thread and reports through this handler. Only what 80 is
		// handled and its obj is the raw reply text; other codes fall through.
		CustomHandler<NewLearnCenterFragment> handler = new CustomHandler<NewLearnCenterFragment>(
				this) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 80:
					String target = (String) msg.obj;
					// An empty or null reply means there is nothing to switch to, so only the
					// dialog closes.
					if (target == null || "".equals(target)) {
						if (anim != null && anim.isShowing()) {
							anim.dismiss();
						}
						return;
					}
					try {
						JSONObject jo = new JSONObject(target);
						jo = jo.getJSONObject("data");
						List<LearnTarget> targets = LearnTarget.fromJSONArray(
								context, jo.getJSONArray("targetList"));
						// optInt gives 0 when currentTargetScore is absent. Targets are checked in
						// list order: with a current target of 90 and a list of 80, 100, 110, the
						// entry 100 is chosen.
						int currentTargetScore = jo
								.optInt("currentTargetScore");
						// 切换到第一个高于当前目标分的目标
						for (LearnTarget learnTarget : targets) {
							if (Integer.valueOf(learnTarget.getTargetScore()) > currentTargetScore) {
								// The shown entry's current score takes the chosen entry's value;
								// SwitchTargetTask later copies it onto the new target.
								adapter.list.get(0).setCurrentScore(
										learnTarget.getCurrentScore());
								changeToNextTarget(learnTarget);
								return;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// No higher target, or a list without its fields: nothing is switched and the
					// dialog closes.
					if (anim != null && anim.isShowing()) {
						anim.dismiss();
					}
					break;
				}
			}
		};
		new Thread(new TargetListTask(context, handler)).start();
	}

	/**
	 * 将目标修改为合适的目标
	 * 
	 * @param learnTarget
	 */
	private void changeToNextTarget(LearnTarget learnTarget) {
		// The new target score is the task's only argument. The subclass changes only how the
		// reply is handled.
		SwitchTargetTask atTask = new SwitchTargetTask(context, learnTarget);
		atTask.execute(learnTarget.getTargetScore());
	}

	class SwitchTargetTask extends AddTargetTask {

		/**
		 * Entry to display once the server accepts the switch.
		 */
		LearnTarget newTarget = null;

		public SwitchTargetTask(Context context, LearnTarget learnTarget) {
			super(context);
			this.newTarget = learnTarget;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject jo = new JSONObject(result);
				// Only an HTTP_OK result from popoutOnlineError replaces the list. Any other
				// status, or a reply that is not JSON, just closes the dialog.
				if ((HttpRequest.popoutOnlineError(context, jo)) == HttpURLConnection.HTTP_OK) {
					List<LearnTarget> list = new ArrayList<LearnTarget>();

					// adapter is set here because the switch starts only when an adapter already
					// exists. The new entry keeps the old current score and subject name, so only
					// the target score changes.
					LearnTarget old = adapter.list.get(0);
					newTarget.setCurrentScore(old.getCurrentScore());
					newTarget.setSubjectName(old.getSubjectName());

					// 以前的目标分
					int oldTargetScore = Integer.valueOf(adapter.list.get(0)
							.getTargetScore());
					int newTargetScore = Integer.valueOf(newTarget
							.getTargetScore());

					list.add(newTarget);
					// A fresh single-entry adapter replaces the old one, and the adapter field is
					// updated so later switches read the new entry.
					lv_learn_target.setAdapter(adapter = new LearnCenterTargetAdapter(
							context, list));
					if (anim != null && anim.isShowing()) {
						anim.dismiss();
					}

					// With an old target of 90 and a new one of 100, the dialog receives 90 and
					// 100. Keeping it in one lets onOkClick dismiss it.
					one = OneDialog.createNewTargetCongratulationDialog(
							context, NewLearnCenterFragment.this,
							oldTargetScore, newTargetScore);

				} else {
					if (anim != null && anim.isShowing()) {
						anim.dismiss();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if (anim != null && anim.isShowing()) {
					anim.dismiss();
				}
			}

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			// The receiver is unregistered with the same context used to register it, and cleared
			// afterwards so a later registerReceiver call builds a new one.
			context.unregisterReceiver(receiver);
		}
		if (notDialog != null && notDialog.isShowing()) {
			notDialog.dismiss();
		}
		receiver = null;
	}
}
