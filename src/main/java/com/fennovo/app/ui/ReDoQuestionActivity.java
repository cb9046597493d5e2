/*
 * Replays a finished exam for review: questions arrive as JSON, recorded answers as an ExamAnswer
 * array, and answer-card entries as maps holding index and isCorrect. Each setData re-selects the
 * recorded choice or choices, runs the base check to show the analysis, then sets prev and next by
 * position. A sliding drawer holds the answer card, five buttons to a row coloured by correctness.
 * Tapping a card button restarts this activity at that index with the same extras. Option views
 * and buttons share onClick, so it dispatches on the view id.
 */
package com.fennovo.app.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fennovo.app.R;
import com.fennovo.app.YJFApp;
import com.fennovo.app.bean.ExamAnswer;
import com.fennovo.app.bean.Question;
import com.fennovo.app.common.Common;
import com.fennovo.app.common.Constants;
import com.fennovo.app.ui.view.CorrectAnswerView;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class ReDoQuestionActivity extends BaseQuestionActivity {
	/**
	 * Kept as an array so a restart can put it straight back into the intent.
	 */
	protected ExamAnswer[] answ;
	private LinearLayout content;
	/**
	 * Number of answer-card entries, set in inflateTestResult and read when layout sizes the
	 * drawer.
	 */
	private int size = 0;
	
	@Override
	protected void getData() {
		// All questions come from the JSON in the intent; nothing is fetched.
		setData(mQuestionJson);
	}

	@Override
	protected void getIntentData(Intent intent) {
		curIndex = intent.getIntExtra("curIndex", 0);
		mQuestionJson = intent.getStringExtra("questionJson");
		answerInfo = (List<Map<String, String>>) intent
				.getSerializableExtra("answerInfo");
		Parcelable[] parcelable = intent.getParcelableArrayExtra("answersJson");
		if (parcelable != null) {
			// answ and answers are built as two separate copies of the same Parcelable array.
			answ = Arrays.copyOf(parcelable, parcelable.length, ExamAnswer[].class);
			answers = Arrays.asList(Arrays.copyOf(parcelable, parcelable.length, ExamAnswer[].class));
		}
		// Picks the recorded answer for the starting position.
		mCurAnswer = answers.get(curIndex);
	}

	@Override
	protected void initView() {
		super.initView();
		Constants.XTBFLAG = false;
		if (mShoucang != null) {
			mShoucang.setVisibility(View.GONE);
		}
		//设置下方按钮
		btn_wrong_exercise.setVisibility(View.GONE);
		bottom_wrong_exercise_devider.setVisibility(View.GONE);
		btn_check_parser.setVisibility(View.GONE);
		bottom_check_parser_devider.setVisibility(View.GONE);
		//设置答题卡
		dtk_resultTable = (TableLayout)findViewById(R.id.table_dtk_list);
		// The layout listener registered here reads size later, after inflateTestResult below has
		// set it.
		slidingDrawer();
		inflateTestResult(answerInfo);
	}

	/**
	 * 答题卡布局
	 */
	private void slidingDrawer() {
		content = (LinearLayout) findViewById(R.id.content);
		ViewTreeObserver vto1 = dtk_resultTable.getViewTreeObserver();
		vto1.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				dtk_resultTable.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
				int count = 0;
				// Rows needed at five per row, rounded up: 12 entries give (12 - 2) / 5 + 1 = 3;
				// none gives 0.
				if (size>0) {
					if (size % 5 == 0) {
						count = size / 5;
					} else {
						count = (size - (size % 5)) / 5 + 1;
					}
				}
				int h = Constants.getScreenHeight(ReDoQuestionActivity.this);
				// Up to two rows get an eighth of the screen height each, more rows a tenth: with
				// h = 1600, two rows are 400 and three are 480.
				if (count <= 2) {
					slidingDrawer.getLayoutParams().height = (count * h) / 8;
				} else {
					slidingDrawer.getLayoutParams().height = (count * h) / 10;
				}
			}
		});
		// Assigned after the listener is added, but the listener only runs at layout, by which
		// time this is set.
		slidingDrawer = (SlidingDrawer) findViewById(R.id.myslidingDrawer);
		slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {

			@Override
			public void onDrawerOpened() {
			}

		});
		slidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {

			@Override
			public void onDrawerClosed() {
			}

		});

		mDatika.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Each tap flips drawerClosed along with the icon.
				if (drawerClosed) {
					slidingDrawer.animateOpen();
					mDatika.setImageResource(R.drawable.exercise_rpynna_p);
					drawerClosed = false;
				} else {
					slidingDrawer.animateClose();
					mDatika.setImageResource(R.drawable.exercise_rpynna_n);
					drawerClosed = true;
				}
			}
		});
	}

	private void inflateTestResult(List<Map<String, String>> list) {
		ViewGroup.LayoutParams pms = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		TableRow tb = null;
		if (list!=null) {
			size = list.size();
		}
		for (int i = 0; list != null && i < list.size(); i++) {
			// A new row starts at every fifth entry, so rows hold at most five buttons.
			if (i % 5 == 0) {
				tb = new TableRow(this);
				tb.setLayoutParams(pms);
				tb.setGravity(Gravity.CENTER_VERTICAL);
				dtk_resultTable.addView(tb);
			}
			Button bt = new Button(this);
			bt.setText(String.valueOf(list.get(i).get("index")));
			bt.setTextColor(Color.WHITE);
			bt.setTextSize(Common.dp2spF(this, 20));
			bt.setGravity(Gravity.CENTER);
			bt.setPadding(1, 0, 0, 0);
			bt.setBackgroundResource("1".equals(list.get(i).get("isCorrect")) ? R.drawable.study_report_test_yes
					: R.drawable.study_report_test_no);
			// The button id is its list position; onClick's default branch uses it as the restart
			// index.
			bt.setId(i);
			bt.setOnClickListener(this);
			tb.addView(bt);
		}
	}

	@Override
	protected void initExamAnswer(Question question) {
		// Reuses the recorded answer instead of building a new one.
		mCurAnswer = answers.get(curIndex);
	}

	@Override
	protected void setData(Question question) throws JSONException {
		super.setData(question);
		//如果是选择题需要选中指定的项
		if ("StructChoiceQuestionDoc".equals(mCurQuestionType)) {
			String wrongAnswer = mCurAnswer.getRawAnswer();
			if (wrongAnswer != null && !"".equals(wrongAnswer)) {
				// The first option whose letter matches the recorded answer, ignoring case, is
				// clicked through this class's onClick.
				for (int i = 0; i < mXuanxiang.getChildCount(); i++) {
					LinearLayout item = (LinearLayout) mXuanxiang.getChildAt(i);
					String letter = ((TextView)item.findViewById(R.id.tv_single_choose_item)).getText().toString();
					//比较，并且选中
					if (letter.equalsIgnoreCase(wrongAnswer)) {
						onClick(item);
						break;
					}
				}
			}
		}
		// A multi-choice review picks the recorded letters first, so the check below marks them and
		// opens the analysis; with none picked it would return early and show nothing.
		if ("MultiChoiceQuestionDoc".equals(mCurQuestionType) && mCurAnswer.getRawAnswer() != null) {
			for (int i = 0; i < mXuanxiang.getChildCount(); i++) {
				View item = mXuanxiang.getChildAt(i);
				String letter = ((TextView) item.findViewById(R.id.tv_single_choose_item)).getText().toString();
				if (mCurAnswer.getRawAnswer().contains(letter))
					changeMoreViewState(item, letter);
			}
		}
		super.onClick(btn_check_parser);
		// Next is enabled after the check, then disabled again below only at the last question.
		btn_next.setEnabled(true);
		btn_next.setClickable(true);
		// Prev is set only at indexes 0 and 1; other indexes keep the state left before.
		if (curIndex == 0) {
			btn_prev.setClickable(false);
			btn_prev.setEnabled(false);
		}
		if (curIndex == 1) {
			btn_prev.setClickable(true);
			btn_prev.setEnabled(true);
		}
		if (curIndex == mQuestions.size()-1) {
			btn_next.setEnabled(false);
			btn_next.setClickable(false);
		}
	}

	@Override
	public boolean isOffline() {
		return false;
	}

	@Override
	protected void whenApply() {
		
	}

	@Override
	protected View createCorrectAnswerView(Question question) {
		CorrectAnswerView correctAnswerView = new CorrectAnswerView(this);
		// Choice answers carry no judges: they get no rows.
		correctAnswerView.createCorrectAnswer(mCurAnswer.getJudges() == null ? new String[0] : mCurAnswer.getJudges());
		return correctAnswerView;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back exits through YJFApp.am; every key returns false.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			YJFApp.am.exitActivity(ReDoQuestionActivity.this);
		}
		return false;
	}
	
	@Override
	protected void archiveAnswer() {
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case 44444:
		case 88888:	
			//修改控件状态
			setViewStatus(btn_next, true);
			//修改答案
			changeViewState(v,(String) v.getTag(R.id.answer));
			break;
		case 111: case 222: case 333: case 444: case 555: case 666: case 777: case 888: case 999:
		case R.id.btn_bottom_check_parser:
			// Multi-choice options and the check are not answer-card buttons: nothing to redo.
			break;
		case R.id.btn_bottom_prev:
			// Closes an open answer card first, resetting icon and flag as the card button does.
			if (!drawerClosed) {
				slidingDrawer.animateClose();
				mDatika.setImageResource(R.drawable.exercise_rpynna_n);
				drawerClosed = true;
			}
			try {
				// curIndex is decremented before the lookup, so the previous question is shown.
				setData(mQuestions.get(--curIndex));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			ViewTreeObserver vto2 = mNandu.getViewTreeObserver();
			// Scrolls the question back to the top after the next layout pass; the listener
			// removes itself so it fires once.
			vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					mNandu.getViewTreeObserver()
							.removeGlobalOnLayoutListener(this);
					sv_questionBody.scrollTo(0, 0);
				}
			});

			break;
		case R.id.btn_bottom_next:
			if (!drawerClosed) {
				slidingDrawer.animateClose();
				mDatika.setImageResource(R.drawable.exercise_rpynna_n);
				drawerClosed = true;
			}

			try {
				setData(mQuestions.get(++curIndex));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Updated after setData here; the prev branch leaves mCurAnswer as setData left it.
			mCurAnswer = answers.get(curIndex);

			ViewTreeObserver vto1 = mNandu.getViewTreeObserver();
			vto1.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					mNandu.getViewTreeObserver()
							.removeGlobalOnLayoutListener(this);
					sv_questionBody.scrollTo(0, 0);
				}
			});

			break;
			
		default:
			// Any other id is an answer-card button: the activity restarts at that index with the
			// same extras and this one finishes.
			Intent intent = new Intent(ReDoQuestionActivity.this,
					ReDoQuestionActivity.class);
			intent.putExtra("questionJson", mQuestionJson);
			intent.putExtra("answersJson", answ);
			intent.putExtra("answerInfo",	(Serializable) answerInfo);
			intent.putExtra("curIndex", v.getId());
			startActivity(intent);
			finish();
			break;
		}
	}

}
