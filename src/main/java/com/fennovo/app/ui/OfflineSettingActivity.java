/*
 * Lists offline venues parsed from the JSON array in the "json" intent extra and lets the user
 * tick up to a remaining quota of them. Each item click toggles the row's checkbox and the
 * adapter's states map, and keeps checkCount in step. When OfflineTimePickerActivity answers with
 * result code 200, the unticked entries are dropped from the adapter's offlines list and the
 * chosen time is saved. BackgroundDownloadService is then started with the remaining venues and
 * the screen closes.
 */
package com.fennovo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;
import com.fennovo.app.R;
import com.fennovo.app.YJFApp;
import com.fennovo.app.bean.Offline;
import com.fennovo.app.service.BackgroundDownloadService;
import com.fennovo.app.ui.adapter.OfflineSettingAdapter;
import com.fennovo.app.util.PreferenceUtils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class OfflineSettingActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView lv_offline;
	private Button btn_back, btn_next;
	private OfflineSettingAdapter offlineSettingAdapter = null;
	private String mDataJson;
	private TextView tv_choose_offline_caption;
	
	/**
	 * How many more venues may be ticked on this screen, set in findView from the shared limit
	 * minus the "offline_count" preference.
	 */
	int maxLimit;
	Context context; // 上下文
	ImageView ydc_xxzx;
	Button btn_wzdl;
	RelativeLayout relative3;
	LinearLayout linear2;
	/**
	 * Number of rows ticked so far, counted by onItemClick rather than read back from the adapter.
	 */
	int checkCount = 0;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		StatService.onEvent(this, "lixian", "lixianshezhi", 1);
		setContentView(R.layout.activity_offline_setting);
		context = this;
		// getData must run before findView, which hands the adapter to the list; if parsing
		// throws, the trace is printed and the adapter stays null.
		try {
			getData();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		findView();
	}

	private void getData() throws JSONException {
		mDataJson = getIntent().getStringExtra("json");
		JSONArray ja = new JSONArray(mDataJson);
		offlineSettingAdapter = new OfflineSettingAdapter(this, Offline.fromJSONArray(ja));
	}

	private void findView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		lv_offline = (ListView) findViewById(R.id.lv_offline);
		btn_next = (Button) findViewById(R.id.btn_bottom_next);

		btn_back.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		lv_offline.setAdapter(offlineSettingAdapter);
		lv_offline.setOnItemClickListener(this);
		tv_choose_offline_caption = (TextView) findViewById(R.id.tv_choose_offline_caption);
		// at most 5 offline venues, minus those already chosen
		maxLimit = OfflineExerciseActivity.OFFLINE_MAX_LIMIT - PreferenceUtils.getInt(this, "offline_count", 0);
		// The caption first shows the full remaining quota; onItemClick rewrites it after every
		// tap.
		tv_choose_offline_caption.setText(getString(R.string.please_choose_offline_test_venue, maxLimit));
		
		ydc_xxzx = (ImageView) findViewById(R.id.ydc_xxzx);
		btn_wzdl = (Button) findViewById(R.id.btn_wzdl);
		relative3 = (RelativeLayout) findViewById(R.id.relative3);
		linear2 = (LinearLayout) findViewById(R.id.linear2);
		btn_wzdl.setOnClickListener(this);
		
		// Next stays disabled until the first tick, and onItemClick turns it on and off.
		btn_next.setClickable(false);
		btn_next.setEnabled(false);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Back closes the screen through the app's activity manager without starting any
			// download.
			YJFApp.am.exitActivity(OfflineSettingActivity.this);
			break;
		
		case R.id.btn_bottom_next:
			if ("1".equals("0")) {
				relative3.setVisibility(View.VISIBLE);
				linear2.setVisibility(View.GONE);
			} else {
				// Request code 3 is not checked in onActivityResult, which only looks at the
				// result code.
				startActivityForResult(new Intent(OfflineSettingActivity.this, OfflineTimePickerActivity.class), 3);
			}
			
			break;
		
		case R.id.btn_wzdl:
			// Stores "LXSJ" as "1", swaps relative3 back for linear2, and then opens the time
			// picker like the next button does.
			PreferenceUtils.putString(context, "LXSJ", "1");
			relative3.setVisibility(View.GONE);
			linear2.setVisibility(View.VISIBLE);
			startActivityForResult(new Intent(OfflineSettingActivity.this, OfflineTimePickerActivity.class), 3);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code, including the user backing out of the picker, leaves the
		// selection as it is.
		if (resultCode != 200)
			return;
		
		// The same index i is used for offlines and for the states map; after a removal, i is
		// stepped back so the entry that moved into slot i is checked next.
		for (int i = 0; i < offlineSettingAdapter.states.size(); i++) {
			if (!offlineSettingAdapter.states.valueAt(i)) {
				offlineSettingAdapter.offlines.remove(i);
				offlineSettingAdapter.states.delete(offlineSettingAdapter.states.keyAt(i));
				i--;
			}
		}
		
		// If nothing is left, nothing is saved and the screen stays open.
		if (offlineSettingAdapter.offlines.size() != 0) {
			PreferenceUtils.putString(context, "OFFLINEDOWNOVER", "no");
			Bundle bundle = new Bundle();
			// The cast needs offlines to be an ArrayList of Parcelable Offline items; the list
			// goes under "download" inside a bundle that is itself put under "download".
			bundle.putParcelableArrayList("download", (ArrayList<? extends Parcelable>) offlineSettingAdapter.offlines);
			// The picker answers "time" as a "yyyy-MM-dd HH:mm:ss" String; it is stored as epoch
			// milliseconds under "offline_schedule".
			PreferenceUtils.putLong(this, "offline_schedule", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(data.getStringExtra("time"), new ParsePosition(0)).getTime());
			startService(new Intent(OfflineSettingActivity.this, BackgroundDownloadService.class).putExtra("download", bundle));
			YJFApp.am.exitActivity(this);
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Reads the checkbox from the row's ViewHolder tag; checked holds its state before this
		// tap.
		OfflineSettingAdapter.ViewHolder holder = (OfflineSettingAdapter.ViewHolder) view.getTag();
		CheckBox cb = holder.cb;
		boolean checked = cb.isChecked();
		if (checked)
			checkCount--;
		else
			checkCount++;
		if (checkCount == 0) {
			btn_next.setClickable(false);
			btn_next.setEnabled(false);
		} else if (checkCount == 1) {
			btn_next.setClickable(true);
			btn_next.setEnabled(true);
		}
		// Example with maxLimit 2 and two rows ticked: a third tap makes checkCount 3, so the
		// toast shows, the count is reset to 2 and the box is left unticked.
		if (checkCount > maxLimit) {
			Toast.makeText(this, getString(R.string.max_limit_reached, maxLimit), Toast.LENGTH_LONG).show();
			checkCount = maxLimit;
		} else {
			cb.setChecked(!checked);
			offlineSettingAdapter.states.put(position, !checked);
		}
		// The caption shows the quota still free, maxLimit minus checkCount, which is 0 in the
		// example above.
		tv_choose_offline_caption.setText(String.format(getString(R.string.please_choose_offline_test_venue), (maxLimit - checkCount)));
	}

	@Override
	protected void onResume() {
		super.onResume();
		Map<String, String> map = new HashMap<String, String>();
		map.put("lixianshezhi", "shezhi");
		// Logs a Umeng "lixian" event with the pair lixianshezhi → shezhi each time the screen
		// comes to the front.
		MobclickAgent.onEvent(this, "lixian", map);
	}
}
