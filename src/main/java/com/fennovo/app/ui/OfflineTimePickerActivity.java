/*
 * A transparent screen where a TimeSelector picks a time, and a label shows when that clock time
 * has already passed today. OK returns the selector's date formatted as "yyyy-MM-dd HH:mm:ss"
 * under the extra "time" with result code 200, then closes.
 */
package com.fennovo.app.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fennovo.app.R;
import com.fennovo.app.YJFApp;
import com.fennovo.app.ui.view.TimeSelector;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@SuppressLint("SimpleDateFormat")
public class OfflineTimePickerActivity extends OldBaseActivity implements
		TimeSelector.TimeChangeListener, View.OnClickListener {
	TimeSelector ts_offlineTime;
	TextView tv_offlineTime, tv_tomorrow;
	Button bt_ok;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offline_time);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		ts_offlineTime = (TimeSelector) findViewById(R.id.ts_offline_time);
		tv_tomorrow = (TextView) findViewById(R.id.tv_offline_tomorrow);
		bt_ok = (Button) findViewById(R.id.bt_ok);

		ts_offlineTime.setOnTimeChangeListener(this);
		bt_ok.setOnClickListener(this);
	}

	@Override
	public void onTimeChange(int hour, int minute) {
		// Compares today's date at the chosen hour and minute with now. At 14:30, picking 09:00
		// gives an earlier instant, so the tomorrow label shows; picking 16:00 hides it.
		Calendar present = Calendar.getInstance();// 当前时间
		Calendar selected = Calendar.getInstance();
		selected.set(Calendar.HOUR_OF_DAY, hour);// 选中时间
		selected.set(Calendar.MINUTE, minute);
		selected.set(Calendar.SECOND, 0);
		tv_tomorrow
				.setVisibility(selected.before(present) ? View.VISIBLE
						: View.GONE);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bt_ok:
			SimpleDateFormat sDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			// The label is only informative; the returned string comes from
			// ts_offlineTime.getDate(), not from the comparison in onTimeChange.
			String date = sDateFormat.format(ts_offlineTime.getDate());
			setResult(200, new Intent().putExtra("time", date));
			YJFApp.am.exitActivity(this);
			break;
		default:
			break;  
		}
	}
}
