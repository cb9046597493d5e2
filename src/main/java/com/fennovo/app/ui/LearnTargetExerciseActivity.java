/*
 * Shows the key points to practise for a target score taken from the "targetScore" extra. Each
 * onResume reloads the list through KeypointTask, which fills the ListView and keeps the raw
 * keyPointList JSON in intentJson for OfflineSettingActivity; the first resume of each instance
 * also logs an analytics event. The offline button opens that settings screen unless the stored
 * offline count has reached the limit.
 */
package com.fennovo.app.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.fennovo.app.R;
import com.fennovo.app.YJFApp;
import com.fennovo.app.bean.KeyPoint;
import com.fennovo.app.common.Constants;
import com.fennovo.app.http.HttpRequest;
import com.fennovo.app.ui.adapter.TargetExerciseAdapter;
import com.fennovo.app.ui.view.AnimDialog;
import com.fennovo.app.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 目标练习页面
 */
public class LearnTargetExerciseActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_title;
	private Button btn_back, btn_offline_setting;
	private ListView lv_exercise_list;
	/**
	 * Set in onCreate and cleared after the first onResume, so the event fires once per instance;
	 * a recreated activity sends it again.
	 */
	private boolean firstStart;

	private String mTargetScore;
	private List<KeyPoint> mKeyPointList = new ArrayList<KeyPoint>();
	private String intentJson = "";
	private TargetExerciseAdapter targetExerciseAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		firstStart = true;
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which comes next.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_learn_target_exercise);
		// Must parse as an integer: onResume and the adapter setup pass it to Integer.valueOf,
		// which throws otherwise.
		mTargetScore = getIntent().getStringExtra("targetScore");
		findView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		KeypointTask keypointTask = new KeypointTask();
		keypointTask.execute();
		if (firstStart) {
			// 90 -> 1, 120 -> 2, 140 -> 3, other -> 4
			int target = 0;
			// Fall-through maps scores to event indexes: 120 adds 1 then breaks, 140 falls into
			// 120 for 2, any other score starts at default for 3, and 90 stays 0; the final
			// increment gives 1, 2, 3 or 4, so 120 logs key "mubiaolianxi2" with value
			// "120lianxi".
			switch (Integer.valueOf(mTargetScore)) {
			case 90:
				break;
			default:
				target++;
			case 140:
				target++;
			case 120:
				target++;
				break;
			}
			target++;
			Map<String, String> params = new HashMap<String, String>();
			params.put("mubiaolianxi" + (target), mTargetScore + "lianxi");
			MobclickAgent.onEvent(this, "mubiaolianxi", params);
			firstStart = false;
		}
	}

	private void findView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_offline_setting = (Button) findViewById(R.id.btn_offline_setting);
		lv_exercise_list = (ListView) findViewById(R.id.lv_exercise_list);

		btn_back.setOnClickListener(this);
		btn_offline_setting.setOnClickListener(this);
		tv_title.setText(getString(R.string.target_score, mTargetScore));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			YJFApp.am.exitActivity(this);
			break;
		case R.id.btn_offline_setting:
			// offline_count reads as 0 when never stored; once it equals OFFLINE_MAX_LIMIT a toast
			// shows instead of the settings screen.
			int offlineCount = PreferenceUtils.getInt(this, "offline_count", 0);
			if (offlineCount == OfflineExerciseActivity.OFFLINE_MAX_LIMIT) {
				Toast.makeText(this, R.string.offline_full, Toast.LENGTH_LONG).show();
				return;
			}
			Intent intent = new Intent(this, OfflineSettingActivity.class);
			// Passes the keyPointList JSON from the latest successful load, or "" if none has
			// succeeded yet.
			intent.putExtra("json", intentJson);
			startActivity(intent);
			break;
		}
	}

	class KeypointTask extends AsyncTask<Void, Integer, String> {
		AnimDialog dialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new AnimDialog(LearnTargetExerciseActivity.this, R.style.Dialog);
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("token", PreferenceUtils.getString(LearnTargetExerciseActivity.this, "TOKEN", ""));
			map.put("targetScore", String.valueOf(mTargetScore));
			map.put("subject_id", Constants.SUBJECTID);
			return HttpRequest.doGet(Constants.API_KET_POINT_LIST, map);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			JSONObject jo;
			// A null or empty body shows the error toast and leaves the offline button as it was.
			if (result != null && !"".equals(result)) {
				try {
					jo = new JSONObject(result);
					JSONArray ja = jo.getJSONObject("data").getJSONArray("keyPointList");
					intentJson = ja.toString();
					mKeyPointList = KeyPoint.fromJson(ja);
					// Each load builds a fresh adapter over the new list, replacing the previous
					// one.
					targetExerciseAdapter = new TargetExerciseAdapter(LearnTargetExerciseActivity.this,
							mKeyPointList, Integer.valueOf(mTargetScore));
					lv_exercise_list.setAdapter(targetExerciseAdapter);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Made clickable whenever a body arrived, even if parsing failed and intentJson
				// kept its old value.
				btn_offline_setting.setClickable(true);
			} else {
				Toast.makeText(getApplicationContext(), R.string.select_error, Toast.LENGTH_LONG).show();
			}
		}

	}

}
