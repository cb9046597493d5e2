/*
 * Lists offline exercises and keeps their rows in step with background work. A receiver for
 * "UPDATE_PENDING_MESSAGE" finds the row by keypoint id and marks it reported or downloaded, or
 * removes it when the download failed. When an exercise launched from the list returns,
 * onActivityResult stores the result code and onPostResume applies it to the adapter row at index
 * doing. A finished exercise removes that row and closes the screen once nothing is left; a
 * pending report sets the row to 100% and shows its holding state.
 */
package com.fennovo.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.fennovo.app.R;
import com.fennovo.app.YJFApp;
import com.fennovo.app.ui.adapter.OfflineExerciseAdapter;
import com.fennovo.app.util.PreferenceUtils;

import java.util.HashMap;
import java.util.Map;

public class OfflineExerciseActivity extends NotificationActivity implements View.OnClickListener{
	
	private Button btn_back;
	private ListView lv_offline_exercise;
	public static final int OFFLINE_MAX_LIMIT = 5;
	private BroadcastReceiver receiver;
	private OfflineExerciseAdapter offlineExerciseAdapter = null;
	/**
	 * Result code waiting for onPostResume; 0, the default, equals RESULT_CANCELED and means
	 * nothing is pending.
	 */
	int shouldChange;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_offline_exercise);
        // Registered before findView creates the adapter, which works because onReceive runs on
        // the main thread only after onCreate returns.
        registerReceiver();
		findView();
	}

	private void registerReceiver() {
        if (receiver == null) {
            registerReceiver(receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A missing download_status reads as 0 and is treated as a failed download.
                    int isDownloadCorrect = intent.getIntExtra("download_status",0);
                    boolean canReport = intent.getBooleanExtra("report_status",false);
                    int currentTaskId = intent.getIntExtra("keypoint_id",0);
                    // The report flag wins: when it is set, the download status is not checked at
                    // all.
                    if (canReport) {
                        studyReport(currentTaskId);
                    } else {
                        if (isDownloadCorrect != 0) {
                            downloadComplete(currentTaskId);
                        } else {
                            downloadError(currentTaskId);
                        }
                    }
                }
            },new IntentFilter("UPDATE_PENDING_MESSAGE"));
        }
    }

    private void studyReport(int taskId) {
        // Updates the model entry, then the row's view directly, instead of redrawing the whole
        // list.
        int pos = offlineExerciseAdapter.getMatchPosition(taskId);
        offlineExerciseAdapter.list.get(pos).setStudyReportStatus(true);
        offlineExerciseAdapter.setViewToReported(getActualViewItemInListViewByPosition(pos));
    }

    private void downloadComplete(int taskId) {
        int pos = offlineExerciseAdapter.getMatchPosition(taskId);
        offlineExerciseAdapter.list.get(pos).setDownloadStatus(1);
        offlineExerciseAdapter.setViewToDownloaded(getActualViewItemInListViewByPosition(offlineExerciseAdapter.getMatchPosition(taskId)));
    }

    private void downloadError(int taskId) {
        int pos = offlineExerciseAdapter.getMatchPosition(taskId);
        // Failed downloads are removed by index, and notifyDataSetChanged redraws the list.
        offlineExerciseAdapter.list.remove(pos);
        offlineExerciseAdapter.notifyDataSetChanged();
    }

    /**
     * ListView children are only the visible rows, counted from the first visible one. Example:
     * pos 7 with first visible 5 gives child 2; a row scrolled off screen gives null from
     * getChildAt.
     */
    private View getActualViewItemInListViewByPosition(int pos) {
        int firstVisiblePosition = lv_offline_exercise.getFirstVisiblePosition();
        return lv_offline_exercise.getChildAt(pos - firstVisiblePosition);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        // Cleared so a later registerReceiver call would create and register a new receiver.
        receiver = null;
    }

    private void findView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		lv_offline_exercise = (ListView) findViewById(R.id.lv_offline_exercise);
		btn_back.setOnClickListener(this);

		offlineExerciseAdapter = new OfflineExerciseAdapter(this,this);
		lv_offline_exercise.setAdapter(offlineExerciseAdapter);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
            YJFApp.am.exitActivity(this);
			break;

		default:
			break;
		}	
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Acts once on the result stored by onActivityResult, then resets it to RESULT_CANCELED.
		// Results are delivered after onRestart and onStart, so this runs once the screen resumes.
		// doing = -1 marks no row in progress.
		switch (shouldChange) {
		case RESULT_FIRST_USER:
            offlineExerciseAdapter.list.remove(offlineExerciseAdapter.doing);
            // Re-sets the adapter after the removal, then notifies, so the rows are rebuilt from
            // the shortened list.
            lv_offline_exercise.setAdapter(offlineExerciseAdapter);
            offlineExerciseAdapter.notifyDataSetChanged();
            shouldChange = RESULT_CANCELED;
            offlineExerciseAdapter.doing = -1;
            // The screen also closes when the stored "offline_count" preference is 0, even if rows
            // remain.
            if (offlineExerciseAdapter.list.size() == 0 || PreferenceUtils.getInt(this,"offline_count",0) == 0) {
                YJFApp.am.exitActivity(this);
            }
			break;
		case OfflineQuestionActivity.RETURN_REPORT_PENDING:
            offlineExerciseAdapter.list.get(offlineExerciseAdapter.doing).setCompleteness(100);
            offlineExerciseAdapter.setViewToReportHolding(getActualViewItemInListViewByPosition(offlineExerciseAdapter.doing));
            shouldChange = RESULT_CANCELED;
            offlineExerciseAdapter.doing = -1;
            break;

		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, so a pending code from an earlier result is not
		// overwritten.
		if (resultCode!=RESULT_CANCELED) {
			this.shouldChange = resultCode;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Logs one analytics event with a single key-value pair on every resume.
		Map<String,String> map = new HashMap<>();
		map.put("lixianlianxi","lianxi");
		MobclickAgent.onEvent(this,"lixian",map);
	}
}
