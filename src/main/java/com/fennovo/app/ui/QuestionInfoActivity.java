/*
 * Shows questions from a list passed in by intent, fetching each one's detail from the server by
 * id and rendering it through the base question screen. Prev and next move curIndex through
 * mQuestions. Stepping past the last loaded question asks LoadExerciseNoteAsyncTask for the next
 * page of five and appends what it returns. The check button first selects the correct option of a
 * single-choice question and then runs the base check. The wrong-exercise button posts the current
 * id to the similarity API and opens WrongTopicPracticeActivity with the returned examAnswerId. A
 * connectivity receiver registered in onCreate and unregistered in onDestroy creates a
 * network-error dialog on disconnect.
 */
package com.fennovo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fennovo.app.R;
import com.fennovo.app.YJFApp;
import com.fennovo.app.bean.Question;
import com.fennovo.app.common.Constants;
import com.fennovo.app.http.HttpRequest;
import com.fennovo.app.log.Log;
import com.fennovo.app.service.NetworkStateReceiver;
import com.fennovo.app.task.LoadExerciseNoteAsyncTask;
import com.fennovo.app.ui.fragment.ExerciseNoteFragment;
import com.fennovo.app.ui.view.AnimDialog;
import com.fennovo.app.ui.view.NotDialog;
import com.fennovo.app.util.PreferenceUtils;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionInfoActivity extends BaseQuestionActivity {

	/**
	 * Count of five-question pages already held, rounded up: 12 questions give (12 + 4) / 5 = 3,
	 * so the next load asks for page 4.
	 */
	private int mCurPage;
	String questionId;
	NetworkStateReceiver checkNetworkReceiver;// 用来检测网络状态的广播
	/**
	 * Filled by initExamAnswer for each loaded question; the check button reads it to pick the
	 * option to select.
	 */
	String correctAnswer;
	
	/**
	 * Each ObtainDataTask replaces this in onPreExecute, so onDestroy can dismiss only the most
	 * recent dialog.
	 */
	AnimDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Constants.XTBFLAG = true;
		
		if (checkNetworkReceiver == null) {
			checkNetworkReceiver = new NetworkStateReceiver() {

				@Override
				protected void onNetworkConnected(Context context,
						Intent intent) {
					
				}

				@Override
				protected void onNetworkDisconnected(Context context,
						Intent intent) {
					// The dialog is created once; later disconnects keep the existing one rather
					// than stacking new dialogs.
					if (notDialog == null) {
						notDialog = NotDialog.createDialog(context,
								NotDialog.Identifier.NETWORK_ERROR);
					}
				}
			};
		}
		// Registered on every onCreate; onDestroy holds the matching unregister.
		registerReceiver(checkNetworkReceiver, new IntentFilter(
				"android.net.conn.CONNECTIVITY_CHANGE"));
		super.onCreate(savedInstanceState);
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Practice screens opened from here clear the shared flag: it is set again on return.
		Constants.XTBFLAG = true;
	}

	@Override
	protected void initView() {
		super.initView();
		// The answer card is hidden here; the null check covers layouts without it.
		if (mDatika != null) {
			mDatika.setVisibility(View.GONE);
		}
		// This screen shows the server's error info in place of the correct-answer bar, progress
		// and correct-answer icon.
		toggleCorrectAnswerBar(View.GONE);
		toggleProgressDisplay(View.GONE);
		im_correct_answer.setVisibility(View.GONE);
	}

	@Override
	protected void adjustButtonsOnDataReset() {
		// Before the analysis only the check button shows; adjustButtonsAfterCheckParser swaps it
		// for the wrong-exercise button.
		btn_wrong_exercise.setVisibility(View.GONE);
		bottom_wrong_exercise_devider.setVisibility(View.GONE);
		btn_check_parser.setVisibility(View.VISIBLE);
		setViewStatus(btn_check_parser, true);
		bottom_check_parser_devider.setVisibility(View.VISIBLE);
		setViewStatus(btn_next, true);
	}
	
	@Override
	protected void adjustButtonsAfterCheckParser() {
		btn_wrong_exercise.setVisibility(View.VISIBLE);
		bottom_wrong_exercise_devider.setVisibility(View.VISIBLE);
		btn_check_parser.setVisibility(View.GONE);
		bottom_check_parser_devider.setVisibility(View.GONE);
		// The base check disables next for the self-marked types, which this screen never shows.
		setViewStatus(btn_next, true);
	}
	
	@Override
	protected void setCorrectAnswerView(Question question) {
		// The answer block is always hidden here, whatever the question.
		ll_correct_answer.setVisibility(View.GONE);
	}
	
	@Override
	protected void onSingleChooseClicked(View view) {
		// A tap only updates the options' look from the tag's answer.
		changeViewState(view, (String) view.getTag(R.id.answer));
	}
	
	@Override
	protected void toggleWrongTimeBar(int visibility) {
		// The same visibility also drives tv_correct_answer, which holds the error info.
		wrong_time_devider.setVisibility(visibility);
		tv_correct_answer.setVisibility(visibility);
	}

	@Override
	public void onClick(View v) {
		// Stays empty when next is pressed on the last loaded question, and that empty value is
		// what triggers loading the next page.
		String nextId = "";
		switch (v.getId()) {
		case R.id.btn_bottom_prev:
			btn_next.setClickable(true);
			btn_next.setEnabled(true);
			mJieXi.setVisibility(View.GONE);
			// At the first question prev is disabled and index 0 is fetched again instead of
			// moving.
			if (curIndex == 0) {
				setViewStatus(btn_prev, false);
			} else {
				curIndex--;
			}
			
			nextId = mQuestions.get(curIndex).getId();
			ObtainDataTask task = new ObtainDataTask(nextId);
			// Every task here gets its own new two-thread pool.
			task.executeOnExecutor(
					Executors.newFixedThreadPool(2),
					new Void[0]);
			
			break;
		case R.id.btn_bottom_next:
			// 有题目时
			if ((curIndex + 1) <= mQuestions.size() - 1) {
				mJieXi.setVisibility(View.GONE);
				curIndex++;
				nextId = mQuestions.get(curIndex).getId();
				btn_prev.setClickable(true);
				btn_prev.setEnabled(true);
			}

			// 无预览题目时
			if ("".equals(nextId)) {
				// Recomputed from the current size, since earlier loads may have grown the list:
				// 10 questions give page 2, so page 3 is requested.
				mCurPage = ((mQuestions.size() + 5 - 1) /5);
				// Next stays disabled, labelled as querying, until the listener runs.
				btn_next.setClickable(false);
				btn_next.setEnabled(false);
				btn_next.setText(R.string.querying);
				LoadExerciseNoteAsyncTask asyncTask = new LoadExerciseNoteAsyncTask(
						this, ExerciseNoteFragment.MB_TYPE, mCurPage + 1, 
						new AnimDialog(this, R.style.Dialog));
				asyncTask.executeOnExecutor(Executors.newFixedThreadPool(2), new Void[0]);
				asyncTask.setListener(new LoadExerciseNoteAsyncTask.GainListListener() {

					@Override
					public void getList(List<Question> questions, String isError) {
						// The page is appended, so curIndex + 1 from the old last index lands on
						// the first new question.
						if (questions != null && questions.size() > 0) {
							mQuestions.addAll(questions);
							btn_next.setText(R.string.next_topic);
							curIndex++;
							String id = mQuestions.get(curIndex).getId();
							ObtainDataTask dataTask = new ObtainDataTask(id);
							dataTask.executeOnExecutor(Executors.newFixedThreadPool(2), new Void[0]);
							btn_prev.setEnabled(true);
							btn_prev.setClickable(true);
							setViewStatus(btn_next, true);
							mJieXi.setVisibility(View.GONE);
							btn_next.setClickable(true);
							btn_next.setEnabled(true);
						} else {
							// The label returns to the normal next text right after the toast is
							// shown.
							btn_next.setText(R.string.no_more);
							Toast.makeText(QuestionInfoActivity.this, R.string.no_more, Toast.LENGTH_SHORT).show();
							btn_next.setText(R.string.next_topic);
						}
					}
					
				});
			} else {
				// 有预览数据时
				ObtainDataTask task2 = new ObtainDataTask(nextId);
				task2.executeOnExecutor(
						Executors
								.newFixedThreadPool(2),
						new Void[0]);
			}
			break;
			
		case R.id.btn_bottom_check_parser:
			//对于选择题
			if ("StructChoiceQuestionDoc".equals(mCurQuestionType) &&
			    correctAnswer != null && !"".equals(correctAnswer)) {
				// For a single-choice question with a known answer, the option whose letter
				// matches it ignoring case is selected before the check runs.
				for (int i = 0; i < mXuanxiang.getChildCount(); i++) {
					LinearLayout item = (LinearLayout) mXuanxiang.getChildAt(i);
					String letter = ((TextView)item.findViewById(R.id.tv_single_choose_item)).getText().toString();
					//比较，并且选中
					if (letter.equalsIgnoreCase(correctAnswer)) {
						super.onClick(item);
						break;
					}
				}
			}
			// The base check always runs, with or without a selection above.
			super.onClick(v);
			
			break;
			
		case R.id.btn_bottom_wrong_exercise:
			// 错题练习
			Log.e("btn_bottom_error_exercise", "btn_bottom_error_exercise");
			// Sends the id of the question shown to the similarity API.
			GetExamAnswerIdAsyncTask task2 = new GetExamAnswerIdAsyncTask(this);
			task2.executeOnExecutor(
					Executors.newFixedThreadPool(2),
					mQuestions.get(curIndex).getId());
			break;

		default:
			break;
		}
	}
	
	/**
	 * Posts a question id and, on an OK status, opens the wrong-topic practice screen with the
	 * examAnswerId from the response's data object.
	 */
	private class GetExamAnswerIdAsyncTask extends AsyncTask<String, Void, String> {
		
		Context context;
		public GetExamAnswerIdAsyncTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// An empty body is skipped silently; a body that is not valid JSON ends in the
				// network-error toast.
				if (!"".equals(result)) {
					JSONObject jo = new JSONObject(result);
					// popoutOnlineError yields the status code; only HTTP_OK continues to read
					// data.examAnswerId.
					if (HttpURLConnection.HTTP_OK == HttpRequest.popoutOnlineError(context, jo)) {
						String examAnswerId = jo.getJSONObject("data").getString("examAnswerId");
						Intent intent = new Intent(context, WrongTopicPracticeActivity.class);
						intent.putExtra("fromActivity", "QuestionInfoActivity");
						intent.putExtra("examAnswerId", examAnswerId);
						startActivity(intent);
					}
				}
			} catch (JSONException e) {
				Toast.makeText(context, R.string.network_error, Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			// Sends the stored token (empty if none), the fixed type "Question" and the id.
			map.put("token", PreferenceUtils.getString(context, "TOKEN", ""));
			map.put("type", "Question");
			map.put("id", params[0]);
			return HttpRequest.doPost(Constants.API_SIMILARITY, map);
		}
		
	}

	/**
	 * Fetches one question's detail by id with a GET and feeds it to setData, with a progress
	 * dialog up while it runs.
	 */
	class ObtainDataTask extends AsyncTask<Void, Integer, String> {
		String id;
		
		public ObtainDataTask(String id) {
			super();
			this.id = id;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new AnimDialog(QuestionInfoActivity.this);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("token",
					PreferenceUtils.getString(QuestionInfoActivity.this, "TOKEN", ""));
			return HttpRequest.doGet(
					Constants.API_EXERCISE_NOTES_QUESTION_ID + id, map);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is dismissed before parsing, so it goes away even when the body is not
			// valid JSON.
			progressDialog.dismiss();
			try {
				JSONObject jo = new JSONObject(result);
				if (HttpURLConnection.HTTP_OK == HttpRequest.popoutOnlineError(QuestionInfoActivity.this, jo)) {
					setData(new Question(jo.getJSONObject("data")));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Runs after success or failure, so next is enabled again after a failed fetch too.
			setViewStatus(btn_next, true);
		}
	}

	@Override
	protected void setData(Question question) throws JSONException {
		super.setData(question);
		// 设置上下题按钮
		if (curIndex == 0) {
			btn_prev.setEnabled(false);
			btn_prev.setClickable(false);
		}
		if (curIndex == 1) {
			btn_prev.setEnabled(true);
			btn_prev.setClickable(true);
		}
		mXuanxiang.setClickable(false);
		// The error info is HTML; empty text hides its view in setDidErrorInfo.
		setDidErrorInfo(Html.fromHtml(question.getDoErrorInfo()));
		
		// "1" marks a question answered wrongly before; any other value counts as not.
		setError("1".equals(question.getIsDidError()));

		setViewStatus(btn_check_parser, true);
	}
	
	private void setDidErrorInfo(Spanned doError) {
		tv_correct_answer.setText(doError);
		tv_correct_answer.setVisibility(doError != null && doError.length() > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void getIntentData(Intent intent) {
		// "questions" must be present: getParcelableArrayListExtra returns null without it, and
		// size() below then throws.
		curIndex = intent.getIntExtra("position", 0);
		mQuestions = intent.getParcelableArrayListExtra("questions");
		mCurPage = ((mQuestions.size() + 5 - 1) /5);
	}

	@Override
	public boolean isOffline() {
		return false;
	}

	@Override
	protected void whenApply() {
		
	}

	@Override
	public void whenExit() {
		YJFApp.am.exitActivity(this);
	}
	
	@Override
	protected void initExamAnswer(Question question) {
		super.initExamAnswer(question);
		// Cached here so the check button can select the matching option.
		correctAnswer = question.getCorrectAnswer();
	}
	
	@Override
	protected void getData() {
		// Loads the question at curIndex, the position taken from the intent.
		questionId = mQuestions.get(curIndex).getId();
		ObtainDataTask task = new ObtainDataTask(questionId);
		task.executeOnExecutor(Executors.newFixedThreadPool(2), new Void[0]);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (checkNetworkReceiver != null) {
			unregisterReceiver(checkNetworkReceiver);
		}
		// Only the most recent progress dialog is dismissed, if still showing.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

}
