/*
 * Runs an online question session for a key point on top of BaseQuestionActivity. onCreate
 * registers a connectivity receiver before the base setup, and getData fetches the question JSON
 * with the stored token on an AsyncTask. setData then fills the screen with the fetched questions.
 * whenApply uploads the answers through PutDataAsyncTask. It then opens StudyReportActivity with
 * the exam id, question JSON and answers and closes this screen. onResume logs a Umeng event
 * chosen by the "type" extra, and onDestroy unregisters the receiver and dismisses the network
 * dialog.
 */
package com.fennovo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.fennovo.app.R;
import com.fennovo.app.YJFApp;
import com.fennovo.app.bean.ExamAnswer;
import com.fennovo.app.common.Constants;
import com.fennovo.app.http.HttpRequest;
import com.fennovo.app.service.NetworkStateReceiver;
import com.fennovo.app.task.PutDataAsyncTask;
import com.fennovo.app.ui.view.AnimDialog;
import com.fennovo.app.ui.view.NotDialog;
import com.fennovo.app.util.PreferenceUtils;

import java.util.HashMap;
import java.util.Map;

public class QuestionActivity extends BaseQuestionActivity {
	/**
	 * Holds the "type" extra read in getIntentData; onResume maps it to an analytics event.
	 */
	private String type;
	NetworkStateReceiver checkNetworkReceiver;
	
	@Override
	protected void getIntentData(Intent intent) {
		super.getIntentData(intent);
		type = intent.getStringExtra("type");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (type != null) {
			String kaodian = null;
			int flag = 0;
			// For example, "new" gives the key "kaodian1" with the value "chuangguan"; a type
			// other than these three sends no event.
			if ("new".equals(type)) {
				kaodian = "chuangguan";
				flag = 1;
			} else if ("exercised".equals(type)) {
				kaodian = "lianxi";
				flag = 2;
			} else if ("passed".equals(type)) {
				kaodian = "gonggu";
				flag = 3;
			}
			if (kaodian != null && flag != 0) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("kaodian" + flag, kaodian);
				MobclickAgent.onEvent(this, "kaodian", map);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_bottom_next:
			// Runs after the base class has handled the tap, so the label changes once the last
			// question is current.
			if (curIndex == mQuestions.size() - 1)
				btn_next.setText(R.string.view_report);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle arg0) {
		Constants.XTBFLAG = false;
		// The receiver is set up before super.onCreate; on a disconnect it creates the
		// NETWORK_ERROR dialog only once, since it is built only while notDialog is null.
		if (checkNetworkReceiver == null)
			checkNetworkReceiver = new NetworkStateReceiver() {
				
				@Override
				protected void onNetworkDisconnected(Context context, Intent intent) {
					if (notDialog == null)
						notDialog = NotDialog.createDialog(context, NotDialog.Identifier.NETWORK_ERROR);
				}
				
				@Override
				protected void onNetworkConnected(Context context, Intent intent) {
				}
			};
		registerReceiver(checkNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		super.onCreate(arg0);
	}
	
	@Override
	protected void initView() {
		super.initView();
		if (mDatika != null)
			mDatika.setVisibility(View.GONE);
		btn_prev.setVisibility(View.GONE);
		btn_wrong_exercise.setText("提示");
		bottom_prev_devider.setVisibility(View.GONE);
	}
	
	@Override
	protected void getData() {
		// Passes keyPointId, which ObtainWorkbookTask appends to the exam-list URL.
		ObtainWorkbookTask workbookTask = new ObtainWorkbookTask();
		workbookTask.execute(keyPointId);
	}
	
	@Override
	protected void whenApply() {
		new PutDataAsyncTask(this, mExamId, mQuestionJson, null) {
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The running dialog is shared with ObtainWorkbookTask and created lazily by
				// whichever task runs first.
				if (QuestionActivity.this.running == null)
					QuestionActivity.this.running = new AnimDialog(QuestionActivity.this);
				QuestionActivity.this.running.setCancelable(false);
				QuestionActivity.this.running.show();
			}
			
			@Override
			protected void onPostExecute(String result) {
				// The upload result is not read, so the report opens once the task finishes.
				Intent intent = new Intent(QuestionActivity.this, StudyReportActivity.class);
				intent.putExtra("exam_id", QuestionActivity.this.mExamId);
				intent.putExtra("questionsJson", QuestionActivity.this.mQuestionJson);
				intent.putExtra("answers", answers);
				QuestionActivity.this.startActivity(intent);
				YJFApp.am.exitActivity(QuestionActivity.this);
			}
		}.execute(answers.toArray(new ExamAnswer[answers.size()]));
	};
	
	private class ObtainWorkbookTask extends AsyncTask<String, Integer, String> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (running == null)
				running = new AnimDialog(QuestionActivity.this);
			running.setCancelable(false);
			running.show();
		}
		
		protected String doInBackground(String... arg0) {
			String ret = null;
			// With no arguments nothing is requested and null is returned; a missing token is sent
			// as an empty string.
			if (arg0 != null) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("token", PreferenceUtils.getString(QuestionActivity.this, "TOKEN", ""));
				
				ret = HttpRequest.doGet(Constants.API_EXAM_LIST + arg0[0], params);
			}
			return ret;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			running.dismiss();
			// The fetched JSON is kept in mQuestionJson because whenApply sends it with the
			// answers and passes it on to the report.
			mQuestionJson = result;
			
			setData(mQuestionJson);
		}
	}
	
	@Override
	public boolean isOffline() {
		// Marks this session as online for the base class.
		return false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering here matches the registration made in onCreate.
		if (checkNetworkReceiver != null)
			unregisterReceiver(checkNetworkReceiver);
		if (notDialog != null && notDialog.isShowing())
			notDialog.dismiss();
	}
}
