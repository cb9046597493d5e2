/*
 * Shows the user's learning targets in a list, with two badge buttons for offline exercises and
 * scheduled missions, and moves the user to a higher target once the current one is met. onResume
 * loads the targets in an AsyncTask behind a loading dialog. If the first target's current score
 * has reached its target score and a list is already shown, findNextTarget fetches the full target
 * list on a new thread, and the result comes back through a handler. changeToNextTarget then posts
 * the chosen target with SwitchTargetTaskOld, which redraws the list and shows a congratulation
 * dialog. Badge counts are read from preferences on create, on resume and when a matching
 * broadcast arrives, and the shared anim field holds the loading dialog that these steps close
 * when they end or fail.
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
import com.fennovo.app.ui.adapter.LearnCenterTargetAdapter;
import com.fennovo.app.ui.view.AnimDialog;
import com.fennovo.app.ui.view.ChewingGumBar;
import com.fennovo.app.ui.view.NotDialog;
import com.fennovo.app.ui.view.OneDialog;
import com.fennovo.app.util.PreferenceUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LearnCenterFragment extends BaseFragment implements
		View.OnClickListener, OneDialog.OnBtnClickListener {

	private LinearLayout ll_add_target;
	private ChewingGumBar cgb_offline; // 离线
	private ChewingGumBar cgb_mission; // 定时任务
	private ListView lv_learn_target;
	private LearnCenterTargetAdapter adapter;

	/**
	 * Set in onCreateView to the host activity, and used to register and unregister the receiver,
	 * read preferences and run the tasks.
	 */
	Context context;
	NotDialog notDialog = null;
	/**
	 * A new loading dialog is made on each connected resume; later steps dismiss it only if it is
	 * still showing.
	 */
	AnimDialog anim = null;
	/**
	 * The congratulation dialog, closed by onOkClick or onDestroy.
	 */
	OneDialog one;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		View rootView = inflater.inflate(R.layout.fragment_learn_center,
				container, false);
		registerReceiver();
		findView(rootView);

		// The views must be found first, because both update methods write to the badge views.
		updateOfflineButton();
		updateMissionButton();

		return rootView;
	}

	private void updateOfflineButton() {
		// The badge shows the sum of pending clicks and pending reports, so 2 and 1 show 3; the
		// button is hidden while offline_count is 0, whatever is pending.
		int offlineCount = PreferenceUtils.getInt(context, "offline_count", 0);
		int offlinePending = PreferenceUtils.getInt(context, "pending_click", 0)
				+ PreferenceUtils.getInt(context, "pending_report", 0);

		cgb_offline.setPendingCount(offlinePending);

		cgb_offline.setVisibility(offlineCount > 0 ? View.VISIBLE : View.GONE);
	}

	private void updateMissionButton() {
		// The mission button is hidden while mission_count is 0, even if missions are pending.
		int missionCount = PreferenceUtils.getInt(context, "mission_count", 0);
		int missionPending = PreferenceUtils.getInt(context, "pending_mission",
				0);

		cgb_mission.setPendingCount(missionPending);

		cgb_mission
				.setVisibility(missionCount > 0 ? View.VISIBLE : View.GONE);
	}

	public final static String ACTION = "UPDATE_PENDING_MESSAGE";

	BroadcastReceiver receiver;

	private void registerReceiver() {
		IntentFilter inf = new IntentFilter(ACTION);
		inf.addAction("NEW_MISSION");
		// An existing receiver is reused and a new one is built only while the field is null;
		// onDestroy clears the field so the next create builds a fresh one.
		context.registerReceiver(receiver == null ? receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				final String action = intent.getAction();

				if (action == null) {
					return;
				}

				if (ACTION.equals(action)) {
					onBackgroundDownloadActionReceived(intent);
				} else if ("NEW_MISSION".equals(action)) {
					onRoutineWorkActionReceived(intent);
				}
			}

		} : receiver, inf);
	}

	/**
	 * The mission badge is reread only when the intent carries a non-empty "notify_today" list; a
	 * missing or empty list changes nothing.
	 */
	private void onRoutineWorkActionReceived(Intent intent) {
		final List<RoutineWork> list = intent
				.getParcelableArrayListExtra("notify_today");

		if (list != null && list.size() > 0) {
			updateMissionButton();
		}
	}

	private void onBackgroundDownloadActionReceived(Intent intent) {
		final int downloadStatus = intent.getIntExtra("download_status", 0);
		final boolean reportStatus = intent
				.getBooleanExtra("report_status", false);
		final int keyPointId = intent.getIntExtra("keypoint_id", 0);

		// Broadcasts without a keypoint_id, which reads as 0, are ignored. Otherwise the offline
		// badge is reread when the download status is complete or the report status is true.
		if (keyPointId == 0) {
			return;
		}

		if (downloadStatus == Offline.DOWNLOAD_COMPLETE) {
			updateOfflineButton();
		} else if (reportStatus) {
			updateOfflineButton();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Every resume reloads the targets; with no network, the error dialog shows instead and
		// the list keeps what it had. The badges are refreshed either way.
		if (Common.isNetworkConnected(getActivity())) {
			ObtainLearnTargetTask learnTargetTask = new ObtainLearnTargetTask();
			anim = new AnimDialog(context, R.style.Dialog);
			anim.setCancelable(false);
			anim.show();
			anim.setDesc("努力加载中……");
			learnTargetTask.execute();
		} else {
			notDialog = NotDialog.createDialog(context,
					NotDialog.Identifier.NETWORK_ERROR);
		}

		updateOfflineButton();
		updateMissionButton();
	}

	private void findView(View view) {
		btn_left_menu = (Button) view.findViewById(R.id.btn_left_menu);
		iv_light = (ImageView) view.findViewById(R.id.iv_light);
		ll_add_target = (LinearLayout) view.findViewById(R.id.ll_add_target);
		cgb_offline = (ChewingGumBar) view.findViewById(R.id.cgb_offline);
		cgb_mission = (ChewingGumBar) view.findViewById(R.id.cgb_mission);
		lv_learn_target = (ListView) view.findViewById(R.id.lv_learn_target);

		btn_left_menu.setOnClickListener(this);
		ll_add_target.setOnClickListener(this);
		cgb_offline.setOnClickListener(this);
		cgb_mission.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left_menu:
			mShow.showContent(0);
			break;
		case R.id.ll_add_target:
			Intent intent = new Intent(context, AddTargetActivity.class);
			// The result is not handled (onActivityResult only calls super), so a new target shows
			// up through the reload in onResume on return.
			startActivityForResult(intent, 10);
			break;
		case R.id.cgb_offline:
			startActivity(new Intent(context, OfflineExerciseActivity.class));
			break;
		case R.id.cgb_mission:
			startActivity(new Intent(context, RoutineWorkActivity.class));
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class ObtainLearnTargetTask extends
			AsyncTask<Void, Integer, List<LearnTarget>> {

		@Override
		protected List<LearnTarget> doInBackground(Void... params) {
			List<LearnTarget> list = null;
			// The network is checked again in the background; when offline, null is returned,
			// which onPostExecute treats like an empty reply.
			if (Common.isNetworkConnected(context)) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("token",
						PreferenceUtils.getString(context, "TOKEN", ""));
				String json = HttpRequest.doGet(
						Constants.API_STUDY_CENTER_TARGET_INFO, map);
				Log.e("LearnCenterFragment", json);
				try {
					JSONObject object = new JSONObject(json);
					// A reply without a "data" array gives null here instead of throwing.
					JSONArray array = object.optJSONArray("data");
					list = LearnTarget.fromJSONArray(context, array);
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
				// Scores come as strings and must parse as decimal integers here. With target 600
				// and current 620, the target is met; on the first load, when adapter is null, the
				// list is still shown as returned.
				int targetScore = Integer.parseInt(target.getTargetScore());
				int currentScore = Integer
						.parseInt(target.getCurrentScore());


				// The first target is met, so its score is copied into the shown first item and
				// the full target list is fetched to pick the next one. The loading dialog stays
				// up until the switch ends or finds nothing to do. The first load, with no item
				// shown yet, shows the list as it is.
				if (targetScore <= currentScore && adapter != null) {
					// current target reached: look for the next one
					adapter.list.get(0).setCurrentScore(
							target.getCurrentScore());
					// The loading dialog is left open for findNextTarget and the switch task to
					// close.
					findNextTarget();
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
	}

	private void findNextTarget() {
		// The handler is created here on the UI thread, so its messages are handled there while
		// TargetListTask runs on its own thread.
		final CustomHandler<LearnCenterFragment> handler = new CustomHandler<LearnCenterFragment>(
				this) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 80: { // target list loaded
					String content = (String) msg.obj;
					if (content != null && !"".equals(content)) {
						JSONObject jo = null;
						try {
							jo = new JSONObject(content);
							// getJSONObject and getJSONArray throw if "data" or "targetList" is
							// missing; the catch below then closes the dialog.
							jo = jo.getJSONObject("data");

							List<LearnTarget> targets = LearnTarget
									.fromJSONArray(context,
											jo.getJSONArray("targetList"));

							// optInt gives 0 when the field is absent, so any target above 0 would
							// be chosen.
							int currentTargetScore = jo
									.optInt("currentTargetScore");

							// The first target in list order that scores above the current target
							// is taken. With currentTargetScore 600 and targets 500, 650 and 700,
							// 650 is chosen. If none is higher, nothing is switched and the dialog
							// closes.
							for (LearnTarget target : targets) {
								if (Integer.valueOf(target.getTargetScore()) > currentTargetScore) {
									changeToNextTarget(target);
									// Returning skips the dismissal below; the switch task closes
									// the dialog when it finishes.
									return;
								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (anim != null && anim.isShowing()) {
							anim.dismiss();
						}
					} else { // failed to load
						if (anim != null && anim.isShowing()) {
							anim.dismiss();
						}
					}
				}
					break;

				default:
					break;
				}
			}
		};

		(new Thread(new TargetListTask(context, handler))).start();

	}

	/**
	 * Run with the chosen target score as its parameter. On success, it replaces the list with the
	 * new target alone.
	 */
	class SwitchTargetTaskOld extends AddTargetTask {
		LearnTarget newTarget;

		@Override
		protected void onPostExecute(String result) {

			try {
				JSONObject jo = new JSONObject(result);
				// Only a 200 from popoutOnlineError counts as a successful switch. Any other code
				// leaves the current list, shows no congratulation and closes the loading dialog.
				if (HttpRequest.popoutOnlineError(context, jo) == HttpURLConnection.HTTP_OK) {
					List<LearnTarget> list = new ArrayList<LearnTarget>();

					// The new target keeps the current score of the shown item, which
					// onPostExecute refreshed before the switch. With old target 600, new target
					// 650 and current 620, the list shows 650 with 620, and the dialog gets 600
					// and 650.
					newTarget.setCurrentScore(adapter.list.get(0)
							.getCurrentScore());
					int oldTargetScore = Integer.valueOf(adapter.list.get(0)
							.getTargetScore());
					int newTargetScore = Integer.valueOf(newTarget
							.getTargetScore());
					list.add(newTarget);
					lv_learn_target.setAdapter(adapter = new LearnCenterTargetAdapter(
							context, list));

					if (anim != null && anim.isShowing()) {
						anim.dismiss();
					}

					// This fragment is the button listener, so onOkClick closes this dialog.
					one = OneDialog.createNewTargetCongratulationDialog(
							context, LearnCenterFragment.this, oldTargetScore,
							newTargetScore);

				} else if (anim != null && anim.isShowing()) {
					anim.dismiss();
				}
			} catch (JSONException e) {
				// A reply that fails to parse leaves the list unchanged and closes the dialog.
				e.printStackTrace();
				if (anim != null && anim.isShowing()) {
					anim.dismiss();
				}
			}
		}

		public SwitchTargetTaskOld(Context context, LearnTarget newTarget) {
			super(context);
			this.newTarget = newTarget;
		}
	}

	private void changeToNextTarget(LearnTarget target) {
		SwitchTargetTaskOld task = new SwitchTargetTaskOld(context, target);
		task.execute(target.getTargetScore());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver is unregistered on the same activity context it was registered on.
		if (receiver != null) {
			context.unregisterReceiver(receiver);
		}

		receiver = null;

		// Any dialog still showing is closed so none outlives the fragment.
		if (notDialog != null && notDialog.isShowing()) {
			notDialog.dismiss();
		}

		if (anim != null && anim.isShowing()) {
			anim.dismiss();
		}

		if (one != null && one.isShowing()) {
			one.dismiss();
		}
	}

	@Override
	public void onOkClick(OneDialog.Identifier id) {
		// The identifier is not checked; any OK click closes the congratulation dialog if it is
		// showing.
		if (one != null && one.isShowing()) {
			one.dismiss();
		}
	}
}
