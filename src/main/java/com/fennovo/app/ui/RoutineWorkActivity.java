/*
 * Lists the routine assignments stored in the local database and sends each tap either to an
 * introduction page or straight to the correction practice. The tapped list position is kept in
 * doing and read again when a result comes back, so the adapter can update that row. When the
 * screen was opened from a notification, a confirmation dialog sits between the tap and the
 * launch. A first-time assignment goes to the intro page and then the practice page, chained
 * through onActivityResult under two request codes. A broadcast receiver pushes new assignment
 * lists into the adapter while the screen lives.
 */
package com.fennovo.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.fennovo.app.R;
import com.fennovo.app.YJFApp;
import com.fennovo.app.bean.RoutineWork;
import com.fennovo.app.db.RoutineWorkDAO;
import com.fennovo.app.log.Log;
import com.fennovo.app.ui.adapter.RoutineWorkAdapter;
import com.fennovo.app.ui.view.TwoDialog;
import com.fennovo.app.util.PreferenceUtils;

import java.util.List;

/**
 * 类说明：例行作业
 */
@SuppressWarnings("deprecation")
public class RoutineWorkActivity extends NotificationActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	Button btn_back, btn_wzdl;

	ListView lv_routine_work;
	ImageView ydc_xxzx;

	BroadcastReceiver receiver;
	RoutineWorkAdapter routineWorkAdapter = null;
	// 当前点击项的position，在对话框点击确定后据此启动对应页面
	int doing;
	/**
	 * Rows as read from the DAO; the same list is handed to the adapter, and startMatchingActivity
	 * indexes it by the tapped position.
	 */
	List<RoutineWork> mRoutineWorks = null;
	/**
	 * Request codes told apart in onActivityResult: START_DIRECT for the practice page,
	 * START_FIRST_CLICK for the intro page.
	 */
	public static final int START_DIRECT = 0;
	public static final int START_FIRST_CLICK = 1;
	
	/**
	 * Guide overlay (relative2) and normal content (linear2); the preference key "RCRW" records
	 * whether the guide was dismissed, with "0" (the default) meaning not yet and "1" written by
	 * btn_wzdl.
	 */
	RelativeLayout relative2;
	LinearLayout linear2;
	Context context;

	/** 从通知启动时，确认是否重新安排页面栈的对话框 */
	TwoDialog override;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_routine_work);
		// The receiver registered here is removed in onDestroy, so the two calls stay paired over
		// the activity's lifetime.
		registerReceiver();
		findView();
		// getData needs the list view that findView looks up, so findView must run first.
		getData();
		// 获取Context上下文
		context = this;
	}

	private void showLead() {
		String whether = PreferenceUtils.getString(context, "RCRW", "0");
 		if (whether.equals("0")) {
 			relative2.setVisibility(View.VISIBLE);
 			linear2.setVisibility(View.GONE);
 		}
	}

	int shouldChange;

	private void registerReceiver() {
		if (null == receiver) {
			receiver = new BroadcastReceiver() {
				public void onReceive(Context context, Intent intent) {
					final String action = intent.getAction();
					if (action != null) {
						// Only the "NEW_MISSION" action is acted on, and an intent with a null
						// action is ignored.
						if ("NEW_MISSION".equals(action)) {
							onRoutineWorkActionReceived(intent);
						}
					}
				}
			};
		}
		registerReceiver(receiver, new IntentFilter(
				"NEW_MISSION"));
	}

	private void onRoutineWorkActionReceived(Intent intent) {
		// The assignment list carried in the "notify_today" extra goes to the adapter's list
		// overload of notifyDataSetChanged.
		List<RoutineWork> notify_today = intent
				.getParcelableArrayListExtra("notify_today");
		routineWorkAdapter.notifyDataSetChanged(notify_today);

	}

	private void getData() {
		RoutineWorkDAO routineWorkDAO = RoutineWorkDAO.getInstance(this);
		mRoutineWorks = routineWorkDAO.queryRoutineWorks(true);
		routineWorkAdapter = new RoutineWorkAdapter(this, mRoutineWorks,
				lv_routine_work);
		lv_routine_work.setAdapter(routineWorkAdapter);
		lv_routine_work.setOnItemClickListener(this);
	}

	private void findView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		lv_routine_work = (ListView) findViewById(R.id.lv_routine_work);
		
		ydc_xxzx = (ImageView) findViewById(R.id.ydc_xxzx);
		btn_wzdl = (Button) findViewById(R.id.btn_wzdl);
		relative2 = (RelativeLayout) findViewById(R.id.relative2);
		linear2 = (LinearLayout) findViewById(R.id.linear2);
		btn_wzdl.setOnClickListener(this);
		btn_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			YJFApp.am.exitActivity(this);
			break;
		case R.id.btn_wzdl:
			relative2.setVisibility(View.GONE);
			linear2.setVisibility(View.VISIBLE);
			PreferenceUtils.putString(context, "RCRW", "1");
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// From a notification the launch waits for the EXERCISE_OVERRIDE dialog: onYesClick later
		// starts the row saved in doing, and onNoClick clears doing to -1.
		if (isStartFromNotification()) {
			override = TwoDialog.createDialog(this,
					TwoDialog.Identifier.EXERCISE_OVERRIDE, this);
			doing = position;
		} else {
			startMatchingActivity(position);
			// Kept after a direct launch too, so onActivityResult knows which row to update.
			doing = position;
		}
	}

	/**
	 * 根据传入的例行作业列表中的位置发起Activity请求：如果该作业未做过则启动作业简介页面，
	 * 请求码为START_FIRST_CLICK；否则直接进入订正页面，请求码为START_DIRECT。
	 * 
	 * @param position
	 *            例行作业列表中的位置
	 */
	private void startMatchingActivity(int position) {
		RoutineWork routineWork = mRoutineWorks.get(position);
		Intent intent = new Intent();
		int examAnswerId = routineWork.getExamAnswerId();
		// 如果已经做过了，则直接启动订正界面
		if (routineWork.isClicked()) {
			intent.setClass(this, WrongTopicPracticeActivity.class);
			// On this path the ids travel as strings, including the subject id under
			// "rousubjectid".
			intent.putExtra("examAnswerId", String.valueOf(examAnswerId));
			intent.putExtra("fromActivity", "RoutineWorkActivity");
			intent.putExtra("rousubjectid", String.valueOf(routineWork.getSubjectId()));
			startActivityForResult(intent, START_DIRECT);
		} else {
			intent.setClass(this, RoutineWorkInfoActivity.class);
			// The whole RoutineWork goes as a Parcelable, and the intro page reads it back under
			// the same key.
			intent.putExtra("routineWork", routineWork);

			startActivityForResult(intent, START_FIRST_CLICK);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver that onCreate registered, and dismisses any dialog so it does
		// not outlive the activity's window.
		if (null != receiver) {
			unregisterReceiver(receiver);
		}
		if (null != override) {
			override.dismiss();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.e("RoutineWorkActivity", "RoutineWorkActivity:onRestart:"
				+ shouldChange);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_CANCELED is 0, the value RoutineWorkInfoActivity sends as CANCEL from its back
		// button, so any cancelled return stops here and leaves doing unchanged.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		switch (requestCode) {
		/** 已经做过，根据习题练习结果更新列表 */
		case START_DIRECT:
			switch (resultCode) {
			case RESULT_CANCELED:
				doing = -1;
				break;
			// RESULT_FIRST_USER is 1; a successful return from the practice page updates row
			// doing, and doing then resets to -1.
			case RESULT_FIRST_USER:
				routineWorkAdapter.notifyDataSetChanged(doing, requestCode,
						resultCode);
				doing = -1;
				break;
			}
			break;
		/** 第一次点击该作业，暂时没有异常处理 */
		case START_FIRST_CLICK:
			switch (resultCode) {
			case RESULT_CANCELED:
				doing = -1;
				break;
			// RESULT_FIRST_USER equals the intro page's EXERCISE (1), and that result intent
			// carries examAnswerId as an Integer (0 if absent). The id is re-sent as a String, the
			// row is updated and the practice page starts under START_DIRECT. doing is not reset
			// here, so the later START_DIRECT result updates the same row.
			case RESULT_FIRST_USER:
				Intent intent = new Intent(this,
						WrongTopicPracticeActivity.class);
				intent.putExtra("examAnswerId",
						String.valueOf(data.getIntExtra("examAnswerId", 0)));
				intent.putExtra("fromActivity", "RoutineWorkActivity");
				routineWorkAdapter.notifyDataSetChanged(doing, requestCode,
						resultCode);
				startActivityForResult(intent, START_DIRECT);
				break;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onYesClick(TwoDialog.Identifier flag) {
		switch (flag) {
		case EXERCISE_OVERRIDE:
			// Rebuilds the app's activity stack through YJFApp.am before launching the row saved
			// in doing.
			YJFApp.am.reConstructStack(this);
			startMatchingActivity(doing);
			break;
		// Answers to the update prompt are left to the parent class.
		case UMENG_UPDATE:
			super.onYesClick(flag);
			break;
		}
	}

	@Override
	public void onNoClick(TwoDialog.Identifier flag) {
		switch (flag) {
		case EXERCISE_OVERRIDE:
			// Declining closes the dialog and forgets the pending position.
			override.dismiss();
			doing = -1;
			break;
		case UMENG_UPDATE:
			super.onNoClick(flag);
			break;
		}
	}
}
