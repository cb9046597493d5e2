/*
 * A compound view that shows a 24-hour time as an hour and a minute, each flanked by its previous
 * and next values. Touching a button or a neighbour label steps that part down or up. It inflates
 * its layout into itself, looks up the child views, attaches one shared repeat-touch listener to
 * all eight controls and starts at the current time. Every step goes through setHour and
 * setMinute, which wrap the values and redraw the labels, and the new time is then reported to the
 * change listener. getDate turns the selection into the next matching moment.
 */
package com.fennovo.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennovo.app.R;
import com.fennovo.app.listener.RepeatTouchListener;

import java.util.Calendar;
import java.util.Date;

public class TimeSelector extends LinearLayout {
	Context context;

	Button bt_hM, bt_hP;
	Button bt_mM, bt_mP;
	TextView tv_hM, tv_hP, tv_mM, tv_mP;
	TextView tv_h, tv_m;

	/**
	 * tmp is scratch space that setMinute uses both for the hour carry and for the displayed
	 * minute value.
	 */
	int minute, hour, tmp;

	TimeChangeListener tcl;

	TimeRepeatListener timeRepeatListener;

	public static interface TimeChangeListener {

		public void onTimeChange(int hour, int minute);
	}

	public TimeSelector(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflating into this must happen before init, because initView looks the children up
		// inside the inflated layout.
		inflater.inflate(R.layout.custom_time_picker, this);

		this.context = context;
		// A no-op default, so adjust can call tcl without a null check until a caller replaces it.
		tcl = new TimeChangeListener() {
			@Override
			public void onTimeChange(int hour, int minute) {
			}
		};
		timeRepeatListener = new TimeRepeatListener();

		init();
	}

	private void init() {
		initView();
		setupView();
	}

	private void setupView() {
		bt_hM.setOnTouchListener(timeRepeatListener);
		bt_hP.setOnTouchListener(timeRepeatListener);
		bt_mM.setOnTouchListener(timeRepeatListener);
		bt_mP.setOnTouchListener(timeRepeatListener);
		tv_hM.setOnTouchListener(timeRepeatListener);
		tv_hP.setOnTouchListener(timeRepeatListener);
		tv_mM.setOnTouchListener(timeRepeatListener);
		tv_mP.setOnTouchListener(timeRepeatListener);
		Calendar c = Calendar.getInstance();
		// The assignments set both fields before the call, and setNumbers then redraws both parts
		// from the wall-clock time.
		setNumbers(hour = c.get(Calendar.HOUR_OF_DAY),
				minute = c.get(Calendar.MINUTE));
	}

	public Date getDate() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		// A time already past today moves to tomorrow: at 14:30, picking 09:00 gives 09:00 the
		// next day. The lenient Calendar rolls a day past month end over into the next month.
		if (c.before(Calendar.getInstance())) {
			c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) + 1);
		}
		return c.getTime();
	}

	public void setNumbers(int hour, int minute) {
		setHour(hour);
		setMinute(minute);
	}

	public void setMinute(int minute) {
		this.minute = minute;
		// Carries whole hours, so 60 gives tmp 1 and advances the hour. -1 gives 0 here because
		// Java division truncates, so the borrow is handled in case -1 below.
		if ((tmp = minute / 60) != 0) {
			setHour(hour += tmp);
		}
		tv_m.setText((tmp = this.minute % 60) < 10 ? "0" + tmp
				: String.valueOf(tmp));
		// Switches on the argument, not the field. Cases 60 and -1 rewrite the field and recurse
		// so the labels are redrawn from the wrapped value; for example, -1 becomes 59 and the
		// hour drops by one.
		switch (minute) {
		case 0:
			tv_mP.setText("01");
			tv_mM.setText("59");
			break;
		case 59:
			tv_mP.setText("00");
			tv_mM.setText("58");
			break;
		case 60:
			this.minute = 0;
			setMinute(0);
			break;
		case -1:
			this.minute = 59;
			setMinute(59);
			setHour(--hour);
			break;
		default:
			// Neighbour labels are zero-padded to two digits, matching the centre value.
			tv_mM.setText((tmp - 1) < 10 ? "0" + (tmp - 1) : String
					.valueOf(tmp - 1));
			tv_mP.setText((tmp + 1) < 10 ? "0" + (tmp + 1) : String
					.valueOf(tmp + 1));
			break;
		}
	}

	public void setHour(int hour) {
		// Java's % keeps the sign, so 23 + 1 = 24 becomes 0 here with neighbours 1 and 23, but -1
		// stays -1 and is wrapped to 23 by case -1.
		tv_h.setText(String.valueOf(this.hour = (hour % 24)));
		switch (this.hour) {
		case 0:
			tv_hP.setText("1");
			tv_hM.setText("23");
			break;
		case 23:
			tv_hP.setText("0");
			tv_hM.setText("22");
			break;
		case 24:
			this.hour = 0;
			setHour(0);
			break;
		case -1:
			this.hour = 23;
			setHour(23);
			break;
		default:
			tv_hM.setText(String.valueOf(this.hour - 1));
			tv_hP.setText(String.valueOf(this.hour + 1));
			break;
		}
	}

	private void initView() {
		bt_hM = (Button) findViewById(R.id.btn_time_hour_minus);
		bt_hP = (Button) findViewById(R.id.btn_time_hour_plus);
		bt_mM = (Button) findViewById(R.id.btn_time_minute_minus);
		bt_mP = (Button) findViewById(R.id.btn_time_minute_plus);
		tv_hM = (TextView) findViewById(R.id.tv_time_hour_minus);
		tv_hP = (TextView) findViewById(R.id.tv_time_hour_plus);
		tv_mM = (TextView) findViewById(R.id.tv_time_minute_minus);
		tv_mP = (TextView) findViewById(R.id.tv_time_minute_plus);
		tv_h = (TextView) findViewById(R.id.tv_time_hour);
		tv_m = (TextView) findViewById(R.id.tv_time_minute);
	}

	public TimeSelector(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TimeSelector(Context context) {
		this(context, null, 0);
	}
	
	private class TimeRepeatListener extends RepeatTouchListener {

		public TimeRepeatListener() {
			super(500, 25);
		}
		
		@Override
		protected void adjust(int id) {
			// Each minus or plus control, whether button or label, maps to one step on its part,
			// and every call reports the resulting time afterwards.
			switch (id) {
			case R.id.btn_time_hour_minus:
			case R.id.tv_time_hour_minus:
				setHour(--hour);
				break;
			case R.id.tv_time_minute_minus:
			case R.id.btn_time_minute_minus:
				setMinute(--minute);
				break;
			case R.id.btn_time_hour_plus:
			case R.id.tv_time_hour_plus:
				setHour(++hour);
				break;
			case R.id.tv_time_minute_plus:
			case R.id.btn_time_minute_plus:
				setMinute(++minute);
				break;
			}
			tcl.onTimeChange(hour, minute);
		}
	}

	public void setOnTimeChangeListener(TimeChangeListener tcl) {
		this.tcl = tcl;
	}
}
