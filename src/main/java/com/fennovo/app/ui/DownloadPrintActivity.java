/*
 * Lets the user pick a date range on a calendar, shows how many wrong, favorite and note questions
 * and A4 pages fall in it, and asks the server to email that material. onDateChange stores the
 * range and starts FindInfoByDateTask, which posts it and fills the description and mDownA4Page.
 * The download button opens an EmailDialog prefilled with the saved address. onOK checks that
 * address, saves it and starts DownloadExerciseTask, which posts the same range taken from the
 * activity's start and end fields. A successful isBinding also starts that task, and both tasks
 * send the note type read from the Intent into the static MB_TYPE.
 */
package com.fennovo.app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fennovo.app.R;
import com.fennovo.app.YJFApp;
import com.fennovo.app.common.Constants;
import com.fennovo.app.http.HttpRequest;
import com.fennovo.app.task.SNSLoginAsyncTask;
import com.fennovo.app.ui.view.AnimDialog;
import com.fennovo.app.ui.view.CustomCalendar;
import com.fennovo.app.ui.view.EmailDialog;
import com.fennovo.app.util.PreferenceUtils;

import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class DownloadPrintActivity extends OldBaseActivity implements View.OnClickListener,
		CustomCalendar.DateSelectListener, EmailDialog.OnButtonClickListener, SNSLoginAsyncTask.OnSNSBinding {

	// Intent传入的note_type
	private static String MB_TYPE = "";
	private Context context;
	private Button btn_back;
	private CustomCalendar cv_calendar;
	private TextView tv_dp_desc;
	private Button btn_download_to_email;
	/**
	 * Last range from the calendar as {year, zero-based month, day}; DownloadExerciseTask reads
	 * these fields, so onDateChange must have set them before a download.
	 */
	int[] start;
	int[] end;
	/**
	 * A4 page count from the last finished query; while it is zero the download button shows a
	 * toast instead of the email dialog.
	 */
	int mDownA4Page = 0;
	/**
	 * Address sent with the download request; onOK fills it from the dialog, and it falls back to
	 * the saved LOGIN_EMAIL when still empty.
	 */
	String mEmail = "";
	EmailDialog emailDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_download_print);

		context = this;

		findView();

		// 得到Intent传过来的值
		getIntentData();
	}

	// 得到Intent传过来的值
	private void getIntentData() {
		MB_TYPE = getIntent().getStringExtra("note_type");
	}

	private void findView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		cv_calendar = (CustomCalendar) findViewById(R.id.cv_calendar);
		tv_dp_desc = (TextView) findViewById(R.id.tv_dp_desc);
		btn_download_to_email = (Button) findViewById(R.id.btn_download_to_email);

		btn_back.setOnClickListener(this);
		btn_download_to_email.setOnClickListener(this);
		cv_calendar.setOnDateSelectListener(this);

		// The stored registration time sets the earliest selectable date and today the latest;
		// text that does not match yyyy-MM-dd HH:mm:ss raises ParseException and the limit is left
		// unset.
		String register = PreferenceUtils.getString(
				DownloadPrintActivity.this, "REGISTER_TIME", null);
		try {
			cv_calendar.setDateLimit(
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(register),
					new Date());
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// 将此Activity销毁
			YJFApp.am.exitActivity(this);
			break;
		case R.id.btn_download_to_email:
			// mDownA4Page is only set by FindInfoByDateTask, so it reflects the latest finished
			// query, not necessarily the current selection.
			if (mDownA4Page != 0) {
				mEmail = PreferenceUtils.getString(
						DownloadPrintActivity.this, "LOGIN_EMAIL", "");
				emailDialog = new EmailDialog(this, R.style.Dialog);
				emailDialog.setOnButtonClickListener(this);
				emailDialog.show();
				// The dialog is shown first, then its mail field is prefilled with the saved
				// address when that field exists.
				if (emailDialog.getMail() != null) {
					emailDialog.getMail().setText(mEmail);
				}

			} else {
				Toast.makeText(DownloadPrintActivity.this,
						R.string.no_question_download_available,
						Toast.LENGTH_SHORT).show();
			}
			break;

		}
	}

	@Override
	public void onDateChange(int[] start, int[] end) {
		// The arrays are kept for DownloadExerciseTask; a day of -1 in start takes the else
		// branch, which clears the description and disables the button.
		this.start = start;
		this.end = end;

		// The button is enabled at once, before the new query returns. mDownA4Page still holds the
		// previous count until then.
		if (start[2] != -1) {
			FindInfoByDateTask findInfoByDateTask = new FindInfoByDateTask(start, end);
			findInfoByDateTask.execute();

			btn_download_to_email.setClickable(true);
			btn_download_to_email.setEnabled(true);
		} else {
			tv_dp_desc.setText("");
			btn_download_to_email.setClickable(false);
			btn_download_to_email.setEnabled(false);
		}
	}

	// 按所选日期查询可下载的题目信息
	class FindInfoByDateTask extends AsyncTask<Void, Integer, String> {
		/**
		 * Non-cancelable progress dialog shown for the whole query and dismissed in onPostExecute.
		 */
		AnimDialog dialog = null;
		/**
		 * This task keeps the range references it was started with, even if the activity's fields
		 * are reassigned by a later selection.
		 */
		int[] start;
		int[] end;

		public FindInfoByDateTask(int[] start, int[] end) {
			this.start = start;
			this.end = end;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			dialog = new AnimDialog(DownloadPrintActivity.this, R.style.Dialog);
			dialog.setCancelable(false);
			dialog.show();
			 dialog.setDesc("努力加载中……");
			tv_dp_desc.setText("计算中.......");
		}

		@Override
		protected String doInBackground(Void... params) {

			Map<String, String> map = new HashMap<String, String>();
			map.put("user_id", Constants.ID);
			map.put("subject_id", Constants.SUBJECTID);
			map.put("type", MB_TYPE);

			// The month is shifted up by one and single-digit parts get a leading zero, so start
			// {Y, 0, 5} gives Y-01-05 00:00:00. The end is stretched to 23:59:59 so the whole last
			// day is included.
			String date_from_month = String.valueOf(start[1] + 1);
			String date_from_day = String.valueOf(start[2]);

			String date_to_month = String.valueOf(end[1] + 1);
			String date_to_day = String.valueOf(end[2]);

			if (date_from_month.length() == 1) {
				date_from_month = "0" + date_from_month;
			}

			if (date_from_day.length() == 1) {
				date_from_day = "0" + date_from_day;
			}

			if (date_to_month.length() == 1) {
				date_to_month = "0" + date_to_month;
			}

			if (date_to_day.length() == 1) {
				date_to_day = "0" + date_to_day;
			}

			String date_from = String.valueOf(start[0]) + "-" + date_from_month
					+ "-" + date_from_day + " " + "00:00:00";
			String date_to = String.valueOf(end[0]) + "-" + date_to_month + "-"
					+ date_to_day + " " + "23:59:59";

			map.put("date_from", date_from);
			map.put("date_to", date_to);

			// Blocking POST on the worker thread; its string reply is parsed in onPostExecute.
			return HttpRequest.doPost(Constants.API_DO_EXERCISE_INFO, map);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			JSONObject jo;
			try {
				jo = new JSONObject(result);
				// Counts are read only when popoutOnlineError yields HTTP_OK; any other status
				// shows the network error text instead.
				if (HttpURLConnection.HTTP_OK == HttpRequest.popoutOnlineError(DownloadPrintActivity.this, jo)) {
					JSONObject data = jo.getJSONObject("data");
					String favoriteQuestionCount = data
							.getString("favoriteQuestionCount");
					String errorQuestionCount = data
							.getString("errorQuestionCount");
					String notesQuestionCount = data
							.getString("notesQuestionCount");
					String paperA4Num = data.getString("paperA4Num");

					// An empty page count is read as zero, which keeps the download button from
					// opening the dialog.
					mDownA4Page = Integer.valueOf("".equals(paperA4Num) ? "0"
							: paperA4Num);

					SpannableStringBuilder ssb = new SpannableStringBuilder();

					// The header always names the start month and day; the range part is added
					// only when the end differs in year, month or day, so a single-day pick shows
					// one date.
					ssb.append(Html.fromHtml(String.format(getString(R.string.print_hint_head), start[1]+1, start[2])));
					
					if (! ( start[0] == end[0] && start[1] == end[1] && start[2] == end[2] )) {
						ssb.append(Html.fromHtml(String.format(getString(R.string.print_hint_range), end[1]+1, end[2])));
					}
					ssb.append(getString(R.string.print_hint_end));
				

					// When both the wrong and favorite counts are empty or "0", only the no-error
					// hint is shown, even if the notes or page counts are non-zero. Otherwise each
					// non-zero count adds its own part after the total hint.
					if (("".equals(errorQuestionCount) || "0".equals(errorQuestionCount))
							&& ("".equals(favoriteQuestionCount) || "0".equals(favoriteQuestionCount))) {
						ssb.append(getString(R.string.print_hint_no_error));
					} else {
						ssb.append(getString(R.string.print_hint_total));
						if (! ("".equals(errorQuestionCount) || "0".equals(errorQuestionCount)) ) {
							ssb.append(Html.fromHtml(String.format(getString(R.string.print_hint_wrong), Integer.valueOf(errorQuestionCount))));
						}
						
						if (! ("".equals(favoriteQuestionCount) || "0".equals(favoriteQuestionCount)) ) {
							ssb.append(Html.fromHtml(String.format(getString(R.string.print_hint_favorite), Integer.valueOf(favoriteQuestionCount))));
						}
						
						if (! ("".equals(notesQuestionCount) || "0".equals(notesQuestionCount))) {
							ssb.append(Html.fromHtml(String.format(getString(R.string.print_hint_notes), Integer.valueOf(notesQuestionCount))));
						}
						
						if (! ("".equals(paperA4Num) || "0".equals(paperA4Num))) {
							ssb.append(Html.fromHtml(String
									.format(getString(R.string.print_hint_pages),
											Integer.valueOf(paperA4Num))));
						}

					}
					tv_dp_desc.setText(ssb);
				} else {
					jo.getString("data");
					tv_dp_desc.setText(R.string.network_error);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	class DownloadExerciseTask extends AsyncTask<Void, Integer, String> {
		AnimDialog dialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			dialog = new AnimDialog(DownloadPrintActivity.this, R.style.Dialog);
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {

			Map<String, String> map = new HashMap<String, String>();
			map.put("user_id", Constants.ID);
			map.put("subject_id", Constants.SUBJECTID);
			map.put("type", MB_TYPE);
			// An empty mEmail, as on the isBinding path, falls back to the saved LOGIN_EMAIL
			// before posting.
			if (mEmail.equals("")) {
				mEmail = PreferenceUtils.getString(context, "LOGIN_EMAIL", "");
			}
			map.put("email", mEmail);

			// Same date formatting as FindInfoByDateTask, but read from the activity's current
			// start and end fields.
			String date_from_month = String.valueOf(start[1] + 1);
			String date_from_day = String.valueOf(start[2]);

			String date_to_month = String.valueOf(end[1] + 1);
			String date_to_day = String.valueOf(end[2]);

			if (date_from_month.length() == 1) {
				date_from_month = "0" + date_from_month;
			}

			if (date_from_day.length() == 1) {
				date_from_day = "0" + date_from_day;
			}

			if (date_to_month.length() == 1) {
				date_to_month = "0" + date_to_month;
			}

			if (date_to_day.length() == 1) {
				date_to_day = "0" + date_to_day;
			}

			String date_from = String.valueOf(start[0]) + "-" + date_from_month
					+ "-" + date_from_day + " " + "00:00:00";
			String date_to = String.valueOf(end[0]) + "-" + date_to_month + "-"
					+ date_to_day + " " + "23:59:59";

			map.put("date_from", date_from);
			map.put("date_to", date_to);

			return HttpRequest.doPost(Constants.API_DO_EXERCISE_DOWNLOAD, map);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (dialog != null) {
				dialog.dismiss();
			}

			// The sent toast and finish() happen only when the server reports 200; a 440 shows its
			// message, and an unreadable reply a network error, with the screen left open.
			try {
				if (HttpURLConnection.HTTP_OK == HttpRequest.popoutOnlineError(DownloadPrintActivity.this, new JSONObject(result))) {
					Toast.makeText(DownloadPrintActivity.this,
							R.string.download_mail_sent, Toast.LENGTH_SHORT).show();
					finish();
				}
			} catch (JSONException e) {
				Toast.makeText(DownloadPrintActivity.this,
						R.string.network_error, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onOK(View v, Editable mail) {
		// The trimmed address is accepted when either pattern matches. That means a local part of
		// letters, digits, dots, underscores or hyphens, an @, then a host with at least one
		// dot-separated label.
		mEmail = mail.toString();
		mEmail = mEmail.trim();
		if (mEmail == null || "".trim().equals(mEmail)) {
			Toast.makeText(DownloadPrintActivity.this,
					R.string.please_enter_email, Toast.LENGTH_SHORT).show();
		} else if ( mEmail.matches( "^[\\.a-zA-Z0-9_-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$" )
				|| mEmail.matches( "^(\\w)+(\\.\\w+)*@(\\w)+((\\.\\w+)+)$" )) {
			PreferenceUtils.getString(
					DownloadPrintActivity.this, "LOGIN_EMAIL", "");
			PreferenceUtils.putString(context, "LOGIN_EMAIL", mEmail);
			// A valid address is saved as LOGIN_EMAIL, the download starts and the dialog closes;
			// an empty or invalid one leaves the dialog open with a toast.
			DownloadExerciseTask downloadExerciseTask = new DownloadExerciseTask();
			downloadExerciseTask.execute();

			emailDialog.dismiss();
		} else {
			Toast.makeText(DownloadPrintActivity.this, R.string.mail_only_error,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onCancel(View v, Editable email) {
		// Cancel only closes the dialog; mEmail keeps whatever it already held.
		emailDialog.dismiss();
	}

	@Override
	public void isBinding(boolean isSucceed, String errMsg) {
		// Both outcomes show errMsg; only success saves mEmail as LOGIN_EMAIL and starts the
		// download.
		if (isSucceed) {
			// 绑定成功
			Toast.makeText(DownloadPrintActivity.this, errMsg,
					Toast.LENGTH_SHORT).show();
			PreferenceUtils
					.putString(DownloadPrintActivity.this, "LOGIN_EMAIL", mEmail);
			DownloadExerciseTask task = new DownloadExerciseTask();
			task.execute();
		} else {
			// 绑定失败
			Toast.makeText(DownloadPrintActivity.this, errMsg,
					Toast.LENGTH_SHORT).show();
		}
	}

}
