/*
 * Submits pending offline exercise answers and requests a study report for each, then tells the
 * user and the UI when a report is made. Holders come from the "report" list of the first start
 * and from each later "offline_report" extra, which is also stored in StudyReportDAO. When online,
 * batchPutData submits every holder; otherwise a connectivity receiver starts the batch on the
 * first reconnect. Each submission runs PutDataAsyncTask, then StudyReportTask if that succeeds; a
 * report broadcasts ACTION with report_status, posts a notification and marks the key point in
 * both DAOs.
 */
package com.fennovo.app.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.fennovo.app.R;
import com.fennovo.app.bean.StudyReportHolder;
import com.fennovo.app.common.Common;
import com.fennovo.app.db.OfflineDAO;
import com.fennovo.app.db.StudyReportDAO;
import com.fennovo.app.task.PutDataAsyncTask;
import com.fennovo.app.task.StudyReportTask;

import java.util.ArrayList;
import java.util.List;

/*******************************************
 * 
 * 在后台递交离线记录
 * 
 *******************************************
 */

public class BackgroundStudyReportService extends Service {

	/**
	 * Kept across starts; it is null only before the first start.
	 */
	List<StudyReportHolder> holders;
	
	/**
	 * Current item; putData reads it while building its task, so batchPutData sets it just before
	 * each call.
	 */
	StudyReportHolder holder;
	Context context;
	BroadcastReceiver receiver;
	/**
	 * Set only by the receiver, so a later reconnect does not start the batch again.
	 */
	boolean batchPutData;
	StudyReportDAO dao;
	
	public static final String ACTION = "UPDATE_PENDING_MESSAGE";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		context = getApplication(); 
		int onstart = super.onStartCommand(intent, flags, startId);

		if (holders == null) {
			context = getApplication();
			if(intent != null){
				holders = intent.getParcelableArrayListExtra("report");
			}
			if (holders == null) {
				holders = new ArrayList<StudyReportHolder>();
			}
		}
		Parcelable ph = intent != null ? intent.getParcelableExtra("offline_report") : null;
		if(ph != null){
			StudyReportHolder srh = (StudyReportHolder) ph;
			holders.add(srh);
			// The answers are stored as Gson JSON with the first argument false.
			StudyReportDAO.getInstance(context).insert(false, srh.getExamId(), srh.getKeyPointId(), new Gson().toJson(srh.getExamAnswers()));
		}

		if (Common.isNetworkConnected(context)) {
			batchPutData();
		} else {
			// The receiver is registered at most once per service instance and is unregistered in
			// onDestroy.
			if(receiver == null){
				receiver = new NetworkStateReceiver() {
					protected void onNetworkConnected(Context context, Intent intent) {
						if (!batchPutData) {
							batchPutData = true;
							batchPutData();
						}
					}
	
					protected void onNetworkDisconnected(Context context, Intent intent) {
					}
				};
	
				registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			}
		}
		return onstart;
	}

	public IBinder onBind(Intent intent) {
		return null;
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(receiver != null){
			unregisterReceiver(receiver);
		}
	}

	/**
	 * If the network drops partway through, the loop returns without calling stopSelf and leaves
	 * the remaining holders in the list.
	 */
	private void batchPutData() {
		if (holders == null || holders.size() == 0) {
			return;
		}
		for (int i = 0; i < holders.size(); i++) {
			holder = holders.get(i);
			if (!Common.isNetworkConnected(context)) {
				return;
			}else{
				putData();
			}
		}
		stopSelf();
	}

	private void putData() {
		// 提交练习答案，成功后生成学习报告
		new PutDataAsyncTask(context, String.valueOf(holder.getExamId()),
				holder.getQuestionJson(),
				String.valueOf(holder.getKeyPointId())) {
			// A null or empty submit result stops here, and no report is requested.
			protected void onPostExecute(String result) {
				if (result == null || "".equals(result)) {
					BackgroundStudyReportService.this.handleNetworkError();
					return;
				}
				new StudyReportTask(context, examId) {
					protected void onPostExecute(String result) {
						// 如果report不成功，则交给网络错误处理
						if (result == null || "".equals(result)) {
							BackgroundStudyReportService.this.handleNetworkError();
						} else {
							// 通知界面
							broadcast(Integer.parseInt(keyPointId), true);
							Notification notify = new Notification();
							notify.icon = R.drawable.ic_launcher;
							notify.flags |= Notification.FLAG_AUTO_CANCEL;
							notify.when = System.currentTimeMillis();
							notify.defaults |= Notification.DEFAULT_SOUND;
							notify.setLatestEventInfo(BackgroundStudyReportService.this, 
									getString(R.string.offline_report_created), 
									getString(R.string.see_offline_report), null);
							NotificationManager nmg = (NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
							// The fixed id makes each new report notification replace the previous
							// one.
							nmg.notify(4444444, notify);
							// 取消报告提交状态的压入
							StudyReportDAO.getInstance(context).setAchieved(Integer.valueOf(keyPointId));
							OfflineDAO.getInstance(context).setStudyReported(Integer.valueOf(keyPointId), result);
						}
					}
				}.execute();
			}
		}.execute(holder.getExamAnswers());
	}

	/**
	 * Uses the same action string as the download service, but carries report_status instead of
	 * download_status.
	 */
	void broadcast(int keyPointId, boolean studyReportStatus){
		Intent intent = new Intent();
		intent.putExtra("keypoint_id", keyPointId);
		intent.putExtra("report_status", studyReportStatus);
		intent.setAction(ACTION);
		sendBroadcast(intent);
	}
	
	private void handleNetworkError() {
	}
}
