/*
 * Shows the learning targets other than the current one and lets the user pick one. TargetListTask
 * runs on its own thread and posts message 80 with the JSON to mHandler, which builds the list,
 * removes the current target score and sets the adapter. A tap highlights the row and opens
 * KeyPointListActivity for a result. A returned target is stored in targetScore and passed back
 * with result code 10; the following onResume then closes this activity.
 */
package com.fennovo.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fennovo.app.R;
import com.fennovo.app.YJFApp;
import com.fennovo.app.bean.LearnTarget;
import com.fennovo.app.handler.CustomHandler;
import com.fennovo.app.log.Log;
import com.fennovo.app.task.TargetListTask;
import com.fennovo.app.ui.adapter.LearnTargetAddAdapter;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddTargetActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private Button btn_back;
 	private List<LearnTarget> mTargetList = null;
 	private LearnTargetAddAdapter learnTargetAddAdapter;
 	/**
 	 * Set on each handled tap but not read elsewhere here.
 	 */
 	int selectedPosition;
	private ListView lv_learntarget_list;
	int targetScore;
	/**
	 * The list is rebuilt and the adapter replaced only when message 80 arrives; a JSONException
	 * is printed and leaves the list empty.
	 */
	private CustomHandler<AddTargetActivity> mHandler = new CustomHandler<AddTargetActivity>(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 80:// 目标列表加载完成
				String targetListJson = (String) msg.obj;
				try {
					JSONObject jo = new JSONObject(targetListJson);
					Log.e("当前目标",jo.toString());
					JSONArray ltja = jo.getJSONObject("data").getJSONArray("targetList");
					mTargetList = LearnTarget.fromJSONArray(AddTargetActivity.this, ltja);
					String currentTargetScore = jo.getJSONObject("data").optString("currentTargetScore");
					List<LearnTarget> learnTargets = LearnTarget.removeLearnTargetByTargetScore(mTargetList, currentTargetScore);
					lv_learntarget_list.setAdapter((learnTargetAddAdapter = new LearnTargetAddAdapter(AddTargetActivity.this,learnTargets)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_target);
		findView();
		getData();
	}

	private void findView() {
		btn_back = (Button) findViewById(R.id.btn_back_add_target);
		lv_learntarget_list = (ListView) findViewById(R.id.lv_learntarget_list);
		btn_back.setOnClickListener(this);
		lv_learntarget_list.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_add_target:
			YJFApp.am.exitActivity(this);
			break;
	    default:
		break;
		}
	}
	
	private void getData(){
		new Thread(new TargetListTask(this,mHandler)).start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions 0 and mTargetList.size()+1 are skipped; position p reads mTargetList entry
		// p-1, so with 3 targets positions 1 to 3 are handled.
		if(position != mTargetList.size()+1 && position != 0){
			selectedPosition = position;
			// The tapped row's layout is kept in the adapter so onResume can restore its normal
			// background after the next screen returns.
			learnTargetAddAdapter.ll = (LinearLayout) view.findViewById(R.id.ll_add_target_item);
			int paddingBottom = learnTargetAddAdapter.ll.getPaddingBottom();
			int paddingLeft = learnTargetAddAdapter.ll.getPaddingLeft();
			learnTargetAddAdapter.ll.setBackgroundResource(R.drawable.public_options_height_145_p);
			// Padding is reapplied after setBackgroundResource, using the bottom value for both
			// top and bottom.
			learnTargetAddAdapter.ll.setPadding(paddingLeft, paddingBottom, paddingLeft, paddingBottom);
			Intent intent = new Intent(this, KeyPointListActivity.class);
			intent.putExtra("score", mTargetList.get(position -1).getTargetScore());
			startActivityForResult(intent, 100);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Acts only when both the request and the result code are 100; the received intent itself
		// is forwarded with result code 10.
		if(requestCode == 100 && resultCode == 100){
			Intent in = new Intent();
			in.putExtra("target", data.getExtras().getString("target"));
			targetScore = Integer.valueOf(data.getExtras().getString("target"));
			setResult(10, data);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Restores the normal background of the row highlighted in onItemClick.
		if(learnTargetAddAdapter!= null && learnTargetAddAdapter.ll!= null){
			int paddingBottom = learnTargetAddAdapter.ll.getPaddingBottom();
			int paddingLeft = learnTargetAddAdapter.ll.getPaddingLeft();
			learnTargetAddAdapter.ll.setBackgroundResource(R.drawable.public_options_height_145_n);
			learnTargetAddAdapter.ll.setPadding(paddingLeft, paddingBottom, paddingLeft, paddingBottom);
		}
		int targetNum = 0;
		// Because onActivityResult runs before onResume, a returned target makes this resume close
		// the activity; 90, 120 and 140 map to 1 to 3, any other score to 4.
		if (targetScore != 0) {
			switch (targetScore) {
			case 90:
				targetNum = 1;
				break;
			case 120:
				targetNum = 2;
				break;
			case 140:
				targetNum = 3;
				break;
			default:
				targetNum = 4;
				break;
			}
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("mubiao" + targetNum, targetScore + "fen");
			YJFApp.am.exitActivity(this);
		}
	}
}
