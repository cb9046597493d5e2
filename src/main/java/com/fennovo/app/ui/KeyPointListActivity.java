/*
 * Lists the knowledge points for a target score passed in the "score" extra: on create it shows a
 * loading dialog and runs KeypointListTask, whose result's data object feeds a KeyPointAdapter.
 * The add button runs AddTargetTask for the same score, marks itself pressed and sets result code
 * 100 with the score under "target"; when the server reply passes popoutOnlineError with HTTP_OK
 * the screen closes.
 */
package com.fennovo.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovo.app.R;
import com.fennovo.app.YJFApp;
import com.fennovo.app.http.HttpRequest;
import com.fennovo.app.task.AddTargetTask;
import com.fennovo.app.task.KeypointListTask;
import com.fennovo.app.ui.adapter.KeyPointAdapter;
import com.fennovo.app.ui.view.AnimDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

/**
 * 知识点列表页面
 */
public class KeyPointListActivity extends BaseActivity implements View.OnClickListener {
	private AnimDialog anim;
	private ListView lv_content;
	private Button bt_add;
	private TextView tv_score;
	/**
	 * Target score string from the "score" extra; shown in tv_score and sent as the sole argument
	 * of both tasks.
	 */
	private String mTargetScore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_key_point_list);

		Intent intent = getIntent();
		mTargetScore = intent.getStringExtra("score");
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		findView();
		anim = new AnimDialog(this, R.style.Dialog);
		anim.setCancelable(false);
		anim.show();
		KeypointListTask dataTask = new KeypointListTask(this) {
			@Override
			protected void onPostExecute(String result) {
				// The dialog is checked before dismissing; a reply that is not valid JSON only
				// logs the error and leaves the list without an adapter.
				if (anim != null && anim.isShowing()) {
					anim.dismiss();
				}
				JSONObject jo;
				try {
					jo = new JSONObject(result);
					lv_content.setAdapter(new KeyPointAdapter(context, jo.getJSONObject("data")));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		dataTask.execute(new String[] { mTargetScore });
		bt_add.setOnClickListener(this);

		tv_score.setText(mTargetScore);
	}

	private void findView() {
		lv_content = (ListView) findViewById(R.id.lv_content);
		bt_add = (Button) findViewById(R.id.bt_add);
		tv_score = (TextView) findViewById(R.id.tv_popup_score);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			YJFApp.am.exitActivity(this);
			break;
		case R.id.bt_add:
			AddTargetTask addTargetTask = new AddTargetTask(this) {
				@Override
				protected void onPostExecute(String result) {
					JSONObject jo;
					try {
						jo = new JSONObject(result);
						if (HttpURLConnection.HTTP_OK == HttpRequest.popoutOnlineError(context, jo)) {
							YJFApp.am.exitActivity((Activity) context);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
			addTargetTask.execute(new String[] { mTargetScore });
			// The result is set right away, before the request finishes, so it is already in place
			// whenever the screen later closes, even if the request fails.
			v.setBackgroundResource(R.drawable.about_target_button_p);
			Intent intent = new Intent();
			intent.putExtra("target", mTargetScore);
			setResult(100, intent);
			break;
		}
	}
}
