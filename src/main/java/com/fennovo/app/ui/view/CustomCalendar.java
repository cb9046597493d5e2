/*
 * Shows a month as a fixed 6×7 grid of 42 reused TextViews under a Sunday-first weekday header,
 * with a year/month title and previous/next buttons, and lets the user pick one day or a day range
 * by tapping. calcCalendar fills the grid and records each cell's {year, 0-based month, day} in
 * ref. onItemClick turns taps into grid spans and dateRange dates, and toggleItemSelectState flips
 * a cell between plain and highlighted. Paging through MonthRepeatListener runs reset, then
 * calcCalendar, then remarkSelectedItem, which maps the stored dateRange onto the new page. Limits
 * from setDateLimit hide out-of-range cells, and hide the buttons on the limit months.
 */
package com.fennovo.app.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennovo.app.R;
import com.fennovo.app.listener.RepeatTouchListener;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Listens to taps on its own date grid, gv_date.
 */
public class CustomCalendar extends LinearLayout implements
		AdapterView.OnItemClickListener {

	FixGridView gv_date;
	TextView tv_yearMonth;
	Button bt_next;
	Button bt_prev;
	FixGridView gv_week;
	WeekAdapter weekAdapter;
	TextView[] weeks;
	int[] weekhead;
	CalendarAdapter calendarAdapter;
	/**
	 * Working calendar; after calcCalendar it sits on the last day of the displayed month, which
	 * the buttons and setDateLimit use to locate the page.
	 */
	Calendar build;
	/**
	 * The grid cells, created once and rewritten for every page; CalendarAdapter hands these same
	 * views to the grid.
	 */
	TextView[] calendar;
	TextView tv;
	Spannable sp;
	/**
	 * Shared builder for every method that writes cell or title text; each use clears its text and
	 * spans first.
	 */
	SpannableStringBuilder ssb;
	/**
	 * True while the displayed month is the start limit's month, which keeps the previous button
	 * hidden; nextB does the same for the end limit.
	 */
	boolean prevB;
	boolean nextB;
	/**
	 * True after a first tap, while the next tap will complete the range.
	 */
	boolean range;
	/**
	 * Grid indexes of the highlighted span on this page, -65535 when unset; onItemClick orders
	 * them so rangeStart is the lower one.
	 */
	int rangeStart = -65535;
	int rangeEnd = -65535;
	/**
	 * Set while a pending first pick is off screen: positive after paging forward past it,
	 * negative after paging back. Cleared once the pick is back on the page, or after a tap.
	 */
	int outside;
	/**
	 * Year and month of the dates currently being written into ref while
	 * the calendar is calculated
	 */
	int tmpYear;
	int tmpMonth;
	RelativeSizeSpan titleMonthSize;
	ForegroundColorSpan orange;
	ForegroundColorSpan selectedForeground;
	ForegroundColorSpan red;
	UnderlineSpan underline;
	ForegroundColorSpan thisMonthColor;
	ForegroundColorSpan otherMonthColor;
	/**
	 * Date of each grid cell as {year, 0-based month, day}, index-aligned with calendar.
	 */
	int[][] ref;
	Context context;
	/**
	 * Today as {year, 0-based month, day}, used to style today's cell.
	 */
	int[] current;
	/** Selected start [0] and end [1] as {year, month, day}, -1 when unset */
	int[][] dateRange;
	boolean whole;
	/**
	 * Limit dates as {year, 0-based month, day}; null when no limit is set.
	 */
	int[] start;
	int[] end;
	MonthRepeatListener monthRepeatListener;
	int bg;
	int selectedBackground;
	DateSelectListener dateSelectListener;

	public CustomCalendar(Context context) {
		this(context, null);
	}

	public CustomCalendar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflating before init is required, since init looks up the child views.
		LayoutInflater.from(context).inflate(R.layout.custom_calendar, this);
		this.context = context;
		init();
	}

	/**
	 * Order matters: values and views must exist before the header and spans. The spans and ssb
	 * must exist before prepareCalendar draws the first month.
	 */
	private void init() {
		initValue();
		initView();
		fillHead();
		prepareSpan();
		prepareCalendar();
		fulfillCalendar();
		setListeners();

	}

	/**
	 * Builds seven Sunday-first labels, matching calcCalendar, which starts each row on Sunday,
	 * and gives them to gv_week through WeekAdapter.
	 */
	private void fillHead() {
		weeks = new TextView[7];
		weekhead = new int[] { R.string.SUN, R.string.MON, R.string.TUE,
				R.string.WED, R.string.THU, R.string.FRI, R.string.SAT };

		for (int i = 0; i < weeks.length; i++) {
			weeks[i] = new TextView(context);
			weeks[i].setTextColor(context.getResources().getColor(
					R.color.forget_password));
			weeks[i].setText(weekhead[i]);
			weeks[i].setGravity(Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL);
			weeks[i].setTextSize(16);
		}
		gv_week.setAdapter(weekAdapter = new WeekAdapter());

	}

	/**
	 * Both dateRange entries start at -1. adjust checks for this value to know nothing is
	 * selected.
	 */
	private void initValue() {
		prevB = false;
		nextB = false;
		ref = new int[42][3];
		dateRange = new int[2][3];
		dateRange[0][0] = -1;
		dateRange[0][1] = -1;
		dateRange[0][2] = -1;
		dateRange[1][0] = -1;
		dateRange[1][1] = -1;
		dateRange[1][2] = -1;
		current = new int[3];
	}

	private void prepareSpan() {
		titleMonthSize = new RelativeSizeSpan(1.5f);

		orange = new ForegroundColorSpan(context.getResources().getColor(
				R.color.forget_password));
		red = new ForegroundColorSpan(context.getResources().getColor(
				R.color.share_word_color));
		underline = new UnderlineSpan();
		thisMonthColor = new ForegroundColorSpan(Color.BLACK);
		otherMonthColor = new ForegroundColorSpan(context.getResources()
				.getColor(R.color.public_text_color));
		selectedBackground = context.getResources().getColor(
				R.color.choose_background_color);
		selectedForeground = new ForegroundColorSpan(Color.WHITE);
		ssb = new SpannableStringBuilder();
	}

	/**
	 * Both buttons share one MonthRepeatListener, which tells them apart by view id.
	 */
	private void setListeners() {
		monthRepeatListener = new MonthRepeatListener();
		gv_date.setOnItemClickListener(this);
		bt_next.setOnTouchListener(monthRepeatListener);
		bt_prev.setOnTouchListener(monthRepeatListener);
	}

	/**
	 * Seeds build and current with the present date and draws the current month.
	 */
	private void prepareCalendar() {
		if (calendar == null) {
			// This must takes 42 size
			calendar = new TextView[42];
		}
		for (int i = 0; i < calendar.length; i++) {
			calendar[i] = new TextView(context);
			calendar[i].setTag(R.id.calendar_date, new int[3]);
		}
		if (build == null) {
			build = new GregorianCalendar();
		}

		current[2] = build.get(Calendar.DAY_OF_MONTH);
		current[0] = build.get(Calendar.YEAR);
		current[1] = build.get(Calendar.MONTH);
		calcCalendar(current[0], current[1]);

	}

	/**
	 * Index 7 always holds a day of the displayed month, because the first row holds one to seven
	 * days of the previous month, so ref[7] names the page's month. The hiding loops stop at the
	 * cell equal to the limit, and the conditions only let them run when that day is on the page.
	 */
	private void disableOutrange() {
		int i;
		if (start != null) {
			// On present calendar out range
			if ((ref[0][0] == start[0] && ref[0][1] == start[1]
					&& ref[0][2] < start[2])
					|| (ref[7][0] == start[0] && ref[7][1] == start[1])) {
				for (i = 0; !(start[0] == ref[i][0] && start[1] == ref[i][1] && start[2] == ref[i][2]); i++) {
					calendar[i].setVisibility(View.INVISIBLE);
				}
			}
			if (ref[7][0] == start[0] && ref[7][1] == start[1]) {
				// Reaching the start limit's month hides the previous button; adjust clears the
				// flag when paging away.
				prevB = true;
			}
		}
		if (end != null) {
			// present calendar are out range
			if ((ref[41][0] == end[0] && ref[41][1] == end[1]
					&& ref[41][2] > end[2])
					|| (ref[7][0] == end[0] && ref[7][1] == end[1])) {
				// Walks back from the last cell, hiding days after the end limit.
				for (i = 41; !(end[0] == ref[i][0] && end[1] == ref[i][1] && end[2] == ref[i][2]); i--) {
					calendar[i].setVisibility(View.INVISIBLE);
				}
			}
			if (ref[7][0] == end[0] && ref[7][1] == end[1]) {
				nextB = true;
			}
		}
		// The flags only hide buttons here; adjust makes them visible again.
		if (prevB) {
			bt_prev.setVisibility(View.INVISIBLE);
		}
		if (nextB) {
			bt_next.setVisibility(View.INVISIBLE);
		}
	}

	private void fulfillCalendar() {
		gv_date.setAdapter(calendarAdapter = new CalendarAdapter());
	}

	private void initView() {
		gv_date = (FixGridView) findViewById(R.id.gv_date);
		tv_yearMonth = (TextView) findViewById(R.id.year_and_month);
		bt_next = (Button) findViewById(R.id.bt_next_month);
		bt_prev = (Button) findViewById(R.id.bt_prev_month);
		gv_week = (FixGridView) findViewById(R.id.gv_week);
	}

	/**
	 * Fills all 42 cells for one month: the previous-month tail, then this month with today styled
	 * apart, then next-month days. It then writes the title and applies limits. month may be -1 or
	 * 12 when called from the buttons; the lenient GregorianCalendar rolls it into the
	 * neighbouring year.
	 */
	private void calcCalendar(int year, int month) {
		int index = 0;
		// Day 0 rolls back to the previous month's last day; for March 2024 that is Thursday 29
		// February, so end = 30.
		build.set(year, month, 0);
		// the last day of the previous month
		int end = build.get(Calendar.DAY_OF_MONTH) + 1;
		// Stepping back DAY_OF_WEEK days (Thursday = 5) lands on 24 February. So date = 25, and
		// the first row shows 25–29 before Friday 1 March at index 5. A Saturday month-end gives a
		// full row of seven.
		build.add(Calendar.DATE, -build.get(Calendar.DAY_OF_WEEK));
		// the first previous-month day shown in the first row
		int date = build.get(Calendar.DAY_OF_MONTH) + 1;
		tmpYear = build.get(Calendar.YEAR);
		tmpMonth = build.get(Calendar.MONTH);
		// Create the first row
		while (date < end) {
			createOtherMonthDate(date, index);
			date++;
			index++;
		}
		// reset the date to this month
		build.set(build.get(Calendar.YEAR), build.get(Calendar.MONTH) + 2, 0);
		date = 1;
		tmpYear = build.get(Calendar.YEAR);
		tmpMonth = build.get(Calendar.MONTH);
		// If it is this month that has today,it is created in the present
		if (current[1] == month && current[0] == build.get(Calendar.YEAR)) {
			// create days until today
			while (date < current[2]) {
				createThisMonthDate(date, index);
				date++;
				index++;
			}
			// create today
			createToday(date, index);
			date++;
			index++;
		}
		// the end is the max date of this month
		end = build.get(Calendar.DAY_OF_MONTH) + 1;
		// Create the need day of month
		while (date < end) {
			createThisMonthDate(date, index);
			date++;
			index++;
		}
		// to count the out range day of next month
		build.set(Calendar.DAY_OF_MONTH, build.get(Calendar.DAY_OF_MONTH) + 1);
		tmpYear = build.get(Calendar.YEAR);
		tmpMonth = build.get(Calendar.MONTH);
		date = 1;
		end = calendar.length;
		while (index < end) {
			createOtherMonthDate(date, index);
			date++;
			index++;
		}
		// Steps back to the last day of the displayed month, where paging and setDateLimit expect
		// build to be.
		build.set(Calendar.DAY_OF_MONTH, build.get(Calendar.DAY_OF_MONTH) - 1);
		ssb.clear();
		ssb.clearSpans();
		ssb.append(context.getString(R.string.calendar_title_year,
				build.get(Calendar.YEAR)));
		// end marks where the month text begins, so only that part gets the larger red spans.
		end = ssb.length();
		ssb.append(" "
				+ context.getString(R.string.calendar_titile_month,
						build.get(Calendar.MONTH) + 1));
		ssb.setSpan(titleMonthSize, end, ssb.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		ssb.setSpan(red, end, ssb.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		tv_yearMonth.setText(ssb);

		// If has date limit
		if (start != null || this.end != null) {
			disableOutrange();
		}
	}

	/**
	 * Writes today's number in orange with an underline, and records its date in ref.
	 */
	private void createToday(int date, int index) {
		tv = calendar[index];
		ssb.clear();
		ssb.clearSpans();
		ssb.append(String.valueOf(date));
		ssb.setSpan(orange, 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		ssb.setSpan(underline, 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		tv.setText(ssb, TextView.BufferType.SPANNABLE);
		tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		ref[index][0] = tmpYear;
		ref[index][1] = tmpMonth;
		ref[index][2] = date;
	}

	private TextView createThisMonthDate(int date, int index) {
		TextView tv;
		tv = calendar[index];
		tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		ssb.clear();
		ssb.clearSpans();
		ssb.append(String.valueOf(date));
		ssb.setSpan(thisMonthColor, 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		tv.setText(ssb, TextView.BufferType.SPANNABLE);
		ref[index][0] = tmpYear;
		ref[index][1] = tmpMonth;
		ref[index][2] = date;
		return tv;
	}

	/**
	 * Writes neighbouring-month days in the muted colour; tmpYear and tmpMonth must already name
	 * that month.
	 */
	private TextView createOtherMonthDate(int date, int index) {
		TextView tv;
		tv = calendar[index];
		ssb.clear();
		ssb.clearSpans();
		ssb.append(String.valueOf(date));
		ssb.setSpan(otherMonthColor, 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		tv.setText(ssb, TextView.BufferType.SPANNABLE);
		tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		ref[index][0] = tmpYear;
		ref[index][1] = tmpMonth;
		ref[index][2] = date;
		return tv;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Second tap: closes the pending pick.
		if (range) {
			range = false;
			// Tapping the lone picked cell again clears it and resets dateRange to -1.
			if (rangeStart == rangeEnd && rangeEnd == position) {
				toggleItemSelectState(calendar[position]);
				rangeStart = -65535;
				rangeEnd = -65535;
				dateRange[0][0] = -1;
				dateRange[0][1] = -1;
				dateRange[0][2] = -1;
				dateRange[1][0] = -1;
				dateRange[1][1] = -1;
				dateRange[1][2] = -1;
			} else {
				// A pending pick on an earlier page is represented by cell 0, which is
				// highlighted; one on a later page is represented by cell 41.
				if (outside > 0) {
					rangeStart = 0;
					rangeEnd = 0;
					toggleItemSelectState(calendar[rangeStart]);
				}
				if (outside < 0) {
					rangeEnd = 41;
					rangeStart = 41;
					toggleItemSelectState(calendar[rangeEnd]);
				}
				// Swapping keeps dateRange[0] the earlier date; a first pick after this page is
				// always the later one. The loop skips rangeEnd, which is already highlighted.
				if (rangeStart > position || outside < 0) {
					rangeEnd = rangeStart;
					rangeStart = position;
					for (int i = rangeStart; i < rangeEnd; i++) {
						toggleItemSelectState(calendar[i]);
					}
					dateRange[1][0] = dateRange[0][0];
					dateRange[1][1] = dateRange[0][1];
					dateRange[1][2] = dateRange[0][2];
					dateRange[0][0] = ref[rangeStart][0];
					dateRange[0][1] = ref[rangeStart][1];
					dateRange[0][2] = ref[rangeStart][2];
				} else {
					rangeEnd = position;
					for (int i = rangeStart + 1; i < rangeEnd + 1; i++) {
						toggleItemSelectState(calendar[i]);
					}
					dateRange[1][0] = ref[rangeEnd][0];
					dateRange[1][1] = ref[rangeEnd][1];
					dateRange[1][2] = ref[rangeEnd][2];
				}
			}
		} else {
			// First tap of a new pick: unhighlight any earlier span on this page before
			// highlighting the tapped cell.
			if (!(rangeStart == -65535) && !(rangeEnd == -65535)) {
				for (int i = rangeStart; i < rangeEnd + 1; i++) {
					toggleItemSelectState(calendar[i]);
				}
			}
			toggleItemSelectState(calendar[position]);
			rangeStart = position;
			rangeEnd = position;
			// Both ends start as the tapped date, so a single-day pick is already a complete
			// range.
			dateRange[0][0] = ref[rangeStart][0];
			dateRange[0][1] = ref[rangeStart][1];
			dateRange[0][2] = ref[rangeStart][2];
			dateRange[1][0] = dateRange[0][0];
			dateRange[1][1] = dateRange[0][1];
			dateRange[1][2] = dateRange[0][2];
			range = true;
		}
		outside = 0;
		if (dateSelectListener != null) {
			// The listener receives the dateRange arrays themselves, which later taps overwrite in
			// place.
			dateSelectListener.onDateChange(dateRange[0], dateRange[1]);
		}
	}

	/**
	 * The default tag holds the text not currently shown, and tag calendar_date_bg holds the
	 * background to apply on the next flip. The first flip saves the plain text, shows it white on
	 * selectedBackground, and stores 0. Later flips swap shown and saved text, and alternate the
	 * stored background between 0 and selectedBackground. reset clears both tags, so a new page
	 * starts unhighlighted.
	 */
	private void toggleItemSelectState(TextView view) {
		sp = (Spannable) view.getTag();
		if (sp != null) {
			bg = (Integer) view.getTag(R.id.calendar_date_bg);
			view.setTag((Spannable) view.getText());
			view.setText(sp, TextView.BufferType.SPANNABLE);

			view.setTag(R.id.calendar_date_bg,
					bg == selectedBackground ? 0 : selectedBackground);
			view.setBackgroundColor(bg);
		} else {
			view.setTag((Spannable) view.getText());
			ssb.clear();
			ssb.clearSpans();
			ssb.append(view.getText());
			ssb.setSpan(selectedForeground, 0, ssb.length(),
					Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			view.setText(ssb, TextView.BufferType.SPANNABLE);

			view.setBackgroundColor(selectedBackground);
			view.setTag(R.id.calendar_date_bg, 0);
		}
	}

	/**
	 * Redraws the stored selection on a freshly reset page and sets rangeStart and rangeEnd for
	 * onItemClick.
	 */
	private void remarkSelectedItem(int id) {
		rangeStart = -65535;
		rangeEnd = -65535;
		int i;
		// Dates become numbers by joining year, two-digit month and two-digit day; with 0-based
		// months, 2024, 2, 5 gives 20240205, which still orders correctly. A selection starting on
		// or before cell 0 and ending on or after cell 41 covers the whole page.
		if (Integer
				.parseInt(new StringBuilder().append(dateRange[0][0])
						.append(dateRange[0][1] < 10 ? "0" : "")
						.append(dateRange[0][1])
						.append(dateRange[0][2] < 10 ? "0" : "")
						.append(dateRange[0][2]).toString()) <= Integer
				.parseInt(new StringBuilder().append(ref[0][0])
						.append(ref[0][1] < 10 ? "0" : "").append(ref[0][1])
						.append(ref[0][2] < 10 ? "0" : "").append(ref[0][2])
						.toString())
				&& Integer.parseInt(new StringBuilder()
						.append(dateRange[1][0])
						.append(dateRange[1][1] < 10 ? "0" : "")
						.append(dateRange[1][1])
						.append(dateRange[1][2] < 10 ? "0" : "")
						.append(dateRange[1][2]).toString()) >= Integer
						.valueOf(new StringBuilder().append(ref[41][0])
								.append(ref[41][1] < 10 ? "0" : "")
								.append(ref[41][1])
								.append(ref[41][2] < 10 ? "0" : "")
								.append(ref[41][2]).toString())) {
			// the selection covers the whole page
			rangeStart = 0;
			rangeEnd = 41;
			outside = 0;
		} else {

			// A page shows days of at most three months, named by ref[0], ref[7] and ref[41], so
			// the exact-day scan runs only when the start's month is among them.
			if ((ref[0][0] == dateRange[0][0] && ref[0][1] == dateRange[0][1])
					|| (ref[7][0] == dateRange[0][0] && ref[7][1] == dateRange[0][1])
					|| (ref[41][0] == dateRange[0][0] && ref[41][1] == dateRange[0][1])) {
				for (i = 0; i < calendar.length; i++) {
					if (ref[i][0] == dateRange[0][0]
							&& ref[i][1] == dateRange[0][1]
							&& ref[i][2] == dateRange[0][2]) {
						rangeStart = i;
						// A pending single pick is both ends of its span.
						if (range) {
							rangeEnd = i;
						}
						break;
					}
				}
			}
			// For a finished range, the end is searched from the last cell backwards.
			if (!range) {
				if ((ref[41][0] == dateRange[1][0] && ref[41][1] == dateRange[1][1])
						|| (ref[7][0] == dateRange[1][0] && ref[7][1] == dateRange[1][1])
						|| (ref[0][0] == dateRange[1][0] && ref[0][1] == dateRange[1][1])) {
					for (i = 41; i > -1; i--) {
						if (ref[i][0] == dateRange[1][0]
								&& ref[i][1] == dateRange[1][1]
								&& ref[i][2] == dateRange[1][2]) {
							rangeEnd = i;
							break;
						}
					}
				}
			}
		}
		// Only the end is on this page, so the range began earlier and is highlighted from cell 0.
		if (rangeStart == -65535 && !(rangeEnd == -65535)) {
			rangeStart = 0;
		}
		// Only the start is on this page, so the range continues past it and is highlighted to
		// cell 41.
		if (rangeEnd == -65535 && !(rangeStart == -65535)) {
			rangeEnd = 41;
		}
		if (!(rangeStart == -65535) && !(rangeEnd == -65535)) {
			outside = 0;
			for (i = rangeStart; i < rangeEnd + 1 && i < calendar.length + 1; i++) {
				toggleItemSelectState(calendar[i]);
			}
		} else {
			// Select is out range
			if (range) {
				// A pending pick absent from the page records which way the user paged, for
				// onItemClick.
				switch (id) {
				case R.id.bt_prev_month:
					outside--;
					break;
				case R.id.bt_next_month:
					outside++;
					break;
				}
			}
		}
	}

	/**
	 * Call only after a date is picked; with nothing selected every field is -1. Months are
	 * 0-based, as the GregorianCalendar constructor expects.
	 */
	public Date[] getSelectedDateRange() {
		return new Date[] {
				new GregorianCalendar(dateRange[0][0], dateRange[0][1],
						dateRange[0][2]).getTime(),
				new GregorianCalendar(dateRange[1][0], dateRange[1][1],
						dateRange[1][2]).getTime() };
	}

	/**
	 * Either limit may be null; reversed limits are swapped. The page moves to the start month if
	 * the displayed month ends before the start, and to the end month if it ends after the end.
	 */
	public void setDateLimit(Date start, Date end) {
		Calendar cal = new GregorianCalendar();
		if (!(start == null || end == null) && start.after(end)) {// if this is
																	// reverse
			cal.setTime(start);
			start = end;
			end = cal.getTime();
		}
		if (!(start == null)) {
			cal.setTime(start);
			this.start = new int[] { cal.get(Calendar.YEAR),
					cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH) };
			// on later than present calendar
			if (build.before(cal)) {
				calcCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH));
			}
		}
		if (!(end == null)) {
			cal.setTime(end);
			this.end = new int[] { cal.get(Calendar.YEAR),
					cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH) };
			// on early than present calendar
			if (build.after(cal)) {
				calcCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH));
			}
		}
		// Applies limits to the page now shown, which calcCalendar above may not have redrawn.
		disableOutrange();
	}

	/**
	 * Returns the same prebuilt cell for each position and ignores convertView, so the grid shows
	 * whatever calcCalendar last wrote.
	 */
	private class CalendarAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return calendar.length;
		}

		@Override
		public Object getItem(int position) {
			return calendar[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return calendar[position];
		}
	}

	/**
	 * Pages one month per adjust call; the switch matches the id against the two month buttons.
	 */
	private class MonthRepeatListener extends RepeatTouchListener {
		public MonthRepeatListener() {
			super(500, 100);
		}

		@Override
		protected void adjust(int id) {
			switch (id) {
			case R.id.bt_prev_month:
				// A hidden button marks a limit month; returning skips the recalculation and the
				// selection redraw.
				if (bt_prev.getVisibility() == View.VISIBLE) {
					// Clears highlights and hidden cells before the new page is drawn.
					reset();
					calcCalendar(build.get(Calendar.YEAR),
							build.get(Calendar.MONTH) - 1);
					// Leaving the end limit's month makes the next button usable again.
					if (nextB) {
						bt_next.setVisibility(View.VISIBLE);
						nextB = false;
					}
				} else {
					return;
				}
				break;
			case R.id.bt_next_month:
				if (bt_next.getVisibility() == View.VISIBLE) {
					reset();
					calcCalendar(build.get(Calendar.YEAR),
							build.get(Calendar.MONTH) + 1);
					// Leaving the start limit's month makes the previous button usable again.
					if (prevB) {
						bt_prev.setVisibility(View.VISIBLE);
						prevB = false;
					}
				} else {
					return;
				}
				break;
			}
			// Runs only when a date is selected and the page changed.
			if (dateRange[0][0] != -1) {
				remarkSelectedItem(id);
			}
		}
	}

	/**
	 * Makes every cell visible and drops both toggle tags and the background, so
	 * toggleItemSelectState starts from the plain state.
	 */
	private void reset() {
		for (int i = 0; i < calendar.length; i++) {
			calendar[i].setVisibility(View.VISIBLE);
			calendar[i].setTag(null);
			calendar[i].setTag(R.id.calendar_date_bg, null);
			calendar[i].setBackgroundColor(0);
		}
	}

	/**
	 * Serves the seven labels built in fillHead.
	 */
	private class WeekAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return 7;
		}

		@Override
		public Object getItem(int position) {
			return weeks[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return weeks[position];
		}
	}

	/**
	 * Just for Date selection
	 * 
	 * @param listener
	 */
	public void setOnDateSelectListener(DateSelectListener listener) {
		this.dateSelectListener = listener;
	}

	public void removeOnDateSelectListener() {
		this.dateSelectListener = null;
	}

	/**
	 * Receives start and end as {year, 0-based month, day}; all -1 after a pick is cleared.
	 */
	public interface DateSelectListener {
		public void onDateChange(int[] start, int[] end);
	}

}
