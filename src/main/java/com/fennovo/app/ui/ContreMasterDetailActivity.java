/*
 * Loads a subject's score summary and per-chapter key-point status for the stored token, then
 * shows them as a progress ring, two text lines and a chapter list. onCreate binds the views,
 * seeding the ring from a saved preference, and runs InitTask. InitTask shows a blocking dialog
 * and fetches the data on a background thread. On the UI thread it parses the reply into the
 * activity's fields before setData renders them. Empty numeric strings are replaced by "0" so the
 * later number parsing has a value to read.
 */
package com.fennovo.app.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovo.app.R;
import com.fennovo.app.YJFApp;
import com.fennovo.app.common.Constants;
import com.fennovo.app.http.HttpRequest;
import com.fennovo.app.ui.adapter.ContreMasterDetailAdapter;
import com.fennovo.app.ui.view.AnimDialog;
import com.fennovo.app.ui.view.ProgressRing;
import com.fennovo.app.util.PreferenceUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上面加进度条 下面跟列表 显示科目下每个章节的数据
 */
public class ContreMasterDetailActivity extends BaseActivity {

	private Button btn_back;			// 返回按钮
	private ProgressRing pr_zw;			// 进度条
	private TextView tv_score;			// 目标分数
	private TextView tv_zw_score;
	private TextView tv_tg_score;		// 还差多少分
	private ListView lv_zw_list;		// 每个章节的掌握程度

	List<Map<String, String>> chapterKeyPointStatus = null;	// 接口解析的数据
	ContreMasterDetailAdapter contreMasterDetailAdapter = null;

	String subjectTotalScore; // 考试总分
	String subjectScore;	// 当前得分
	String targetScore;		// 目标分数
	String subjectStatus;	// 当前掌握程度
	String targetStatus;	// 目标掌握程度

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contre_master_detail);

		findView();

		InitTask initTask = new InitTask();
		initTask.execute();
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	private void findView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		pr_zw = (ProgressRing) findViewById(R.id.pr_zw);
		pr_zw.setMaxProgress(100);
		// Shows the saved progress out of 100 until the server data arrives; setData later
		// replaces both the maximum and the current value.
		pr_zw.setCurProgress(PreferenceUtils.getInt(this, "personal_ability_progress", 0));

		tv_score = (TextView) findViewById(R.id.tv_score);
		tv_zw_score = (TextView) findViewById(R.id.tv_zw_score);
		tv_tg_score = (TextView) findViewById(R.id.tv_tg_score);

		lv_zw_list = (ListView) findViewById(R.id.lv_zw_list);

		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				YJFApp.am.exitActivity(ContreMasterDetailActivity.this);
			}
		});

	}

	/**
	 * Runs once per onCreate; the raw response body returned by doInBackground is what
	 * onPostExecute parses.
	 */
	class InitTask extends AsyncTask<Void, Integer, String> {

		AnimDialog dialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new AnimDialog(ContreMasterDetailActivity.this, R.style.Dialog);

			// Made non-cancelable so it stays up for the whole request. onPostExecute dismisses it
			// before parsing, so it also closes when parsing fails.
			dialog.setCancelable(false);
			dialog.show();
			dialog.setDesc("努力加载中……");
		}

		@Override
		protected String doInBackground(Void... params) {
			String token = PreferenceUtils.getString(
					ContreMasterDetailActivity.this, "TOKEN", "");
			Map<String, String> map = new HashMap<String, String>();
			map.put("token", token);
			// The subject id is appended to the endpoint path, and the stored token (empty if none
			// was saved) is passed in the parameter map.
			return HttpRequest.doGet(Constants.API_SUBJECTS_AVAILABLE + Constants.SUBJECTID, map);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			dialog.dismiss();

			try {
				JSONObject jo = new JSONObject(result);

				// Fields are filled only when popoutOnlineError returns 200. getString throws
				// JSONException for a missing key and aborts the whole parse. The per-chapter
				// optString calls instead turn a missing key into an empty string and then into
				// "0".
				if (HttpRequest.popoutOnlineError(ContreMasterDetailActivity.this, jo) == HttpURLConnection.HTTP_OK) {
					JSONObject data = jo.getJSONObject("data");

					subjectTotalScore = data.getString("subjectTotalScore");
					subjectTotalScore = "".equals(subjectTotalScore) ? "0" : subjectTotalScore;
					subjectScore = data.getString("subjectScore");
					subjectScore = "".equals(subjectScore) ? "0" : subjectScore;
					targetScore = data.getString("targetScore");
					targetScore = "".equals(targetScore) ? "0" : targetScore;
					subjectStatus = data.getString("subjectStatus");
					subjectStatus = "".equals(subjectStatus) ? "0" : subjectStatus;
					targetStatus = data.getString("targetStatus");
					targetStatus = "".equals(targetStatus) ? "0" : targetStatus;

					JSONArray ja = data.getJSONArray("chapterKeyPointStatus");
					chapterKeyPointStatus = new ArrayList<Map<String, String>>();
					for (int i = 0; i < ja.length(); i++) {
						Map<String, String> map = new HashMap<String, String>();

						JSONObject o = ja.getJSONObject(i);

						map.put("id", o.optString("id"));
						map.put("name", o.optString("name"));
						map.put("status", "".equals(o.optString("status"))? "0" : o.optString("status"));
						map.put("targetStatus", "".equals(o.optString("targetStatus"))? "0" : o.optString("targetStatus"));
						map.put("exercisedCount", "".equals(o.optString("exercisedCount"))? "0" : o.optString("exercisedCount"));
						chapterKeyPointStatus.add(map);
					}

					// Called inside the try so a NumberFormatException from setData's number
					// parsing is caught below; it may leave the views partly updated.
					setData();
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * The ring maximum is targetScore parsed as an integer, so a decimal such as "85.5"
		 * throws; the current value is subjectScore truncated toward zero. Status values are
		 * fractions shown as percentages. A subjectStatus of 0.756 gives "75.6%", and with a
		 * targetStatus of 0.9 the gap passed to the string is (0.9 - 0.756) * 100, about 14.4.
		 */
		private void setData() {
			pr_zw.setMaxProgress(Integer.valueOf(targetScore));
			pr_zw.setCurProgress((int) Float.parseFloat(subjectScore));
			pr_zw.setPercentText(String.format("%.1f", Float.parseFloat(subjectStatus) * 100) + "%");
			tv_score.setText(targetScore + getString(R.string.points));
			tv_zw_score.setText(Html.fromHtml(getString(R.string.keypoint_capacity_detail, Float.parseFloat(targetStatus) * 100)));
			tv_tg_score.setText(Html.fromHtml(getString(R.string.keypoint_capacity_need_improve, (Float.parseFloat(targetStatus) - Float.parseFloat(subjectStatus)) * 100)));

			// With no chapters, the list gets no adapter and stays empty.
			if (chapterKeyPointStatus != null && chapterKeyPointStatus.size() != 0) {
				contreMasterDetailAdapter = new ContreMasterDetailAdapter(ContreMasterDetailActivity.this, chapterKeyPointStatus);
				lv_zw_list.setAdapter(contreMasterDetailAdapter);
			}

		}
	}
}
