/*
 * Drives a one-question-at-a-time exercise screen. A subclass supplies the data through getData,
 * and setData(String) parses it into mQuestions; each question is then rendered into the same
 * shared views with its options, hint, analysis, correct answer and key points. Option taps, the
 * analysis button and the next button all pass through one onClick, which judges the choice,
 * reveals the analysis, archives an ExamAnswer into answers and advances curIndex until the last
 * question hands off to whenApply. Per-question state is kept in view tags: tv_maxprogress holds
 * the did-error flag, mShoucang the favorite flag and mXuanxiang the correct answer string. For
 * non-struct questions a CorrectAnswerView is built with this activity as its listener, and its
 * getIsNext and getRawAnswer callbacks drive the next button and the error flag.
 */
package com.fennovo.app.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SlidingDrawer;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.fennovo.app.R;
import com.fennovo.app.YJFApp;
import com.fennovo.app.bean.ExamAnswer;
import com.fennovo.app.bean.Question;
import com.fennovo.app.common.Common;
import com.fennovo.app.common.Constants;
import com.fennovo.app.ui.view.AnimDialog;
import com.fennovo.app.ui.view.CorrectAnswerView;
import com.fennovo.app.ui.view.NotDialog;
import com.fennovo.app.ui.view.QuestionView;
import com.fennovo.app.ui.view.TwoDialog;
import com.fennovo.app.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 习题页面基类
 */
public abstract class BaseQuestionActivity extends BaseActivity implements
		View.OnClickListener, CorrectAnswerView.ClickListener {

	public final static int RETURN_INTERRUPTED = 0;
	public final static int RETURN_FINISHED = 1;
	// 挂在习题基本信息的控件
	public Button btn_next;
	protected LinearLayout mJieXi;

	// 习题填充部分
	private TextView mChuchu;
	private TextView mFenzhi, mKaodian;
	TextView mNandu;
	public ImageView mShoucang, mDatika;
	// 题目数据
	private TextView tv_maxprogress;
	protected String mExamId;
	private QuestionView mTimu;
	private LinearLayout rl_answer;
	protected RadioGroup mXuanxiang;
	protected Button btn_prev;
	protected ImageView im_correct_answer;
	protected TextView tv_correct_answer;
	protected View wrong_time_devider;
	protected ExamAnswer mCurAnswer;
	protected TextView tv_title;
	private LinearLayout ll_parser; // 解析view
	protected LinearLayout ll_correct_answer;
	private LinearLayout ll_hint;
	private LinearLayout ll_progress;
	private TextView tv_progress;
	private TextView tv_question_id;
	protected View bottom_wrong_exercise_devider;
	protected View bottom_prev_devider;
	protected View bottom_check_parser_devider;
	/**
	 * Cleared when the last question has been archived or when getIsNext reports false; while
	 * false, pressing next only disables the button and shows a submitting label.
	 */
	private boolean isNext = true;
	protected LinearLayout bottomBar;
	protected List<Question> mQuestions = null;
	/**
	 * Zero-based index into mQuestions of the question on screen; the progress label shows
	 * curIndex + 1.
	 */
	protected int curIndex;
	/**
	 * One ExamAnswer per question left with the next button, appended in answering order by
	 * archiveAnswer.
	 */
	protected List<ExamAnswer> answers = new ArrayList<ExamAnswer>();
	protected Button btn_wrong_exercise;
	protected Button btn_check_parser;

	/**
	 * Letters currently selected on a multi-choice question, in tap order; emptied for each new
	 * question and after the answer is checked.
	 */
	private List<String> moreans = new ArrayList<String>();

	/**
	 * While true, option taps may change the answer; set false once the analysis is shown and back
	 * to true when next is pressed.
	 */
	private boolean changeable = true;

	public boolean drawerClosed = true;

	protected LayoutInflater inflater; // inflater

	/**
	 * The option row, letter label and radio button last touched; single choice uses them to undo
	 * the previous highlight, while multi-choice overwrites them on every tap.
	 */
	private LinearLayout last_layout;

	private TextView last_text;
	private RadioButton last_radio;
	// 显示图片
	private ImageLoader imageLoader;
	protected String mQuestionJson;
	protected String keyPointId;
	protected String mCurQuestionType;
	protected AnimDialog running = null;
	List<Map<String, String>> answerInfo = null;

	protected View span;

	protected View ll_correct_answer_devider_bottom;

	protected View ll_correct_answer_devider_top;

	ScrollView sv_questionBody;
	public SlidingDrawer slidingDrawer;
	public TableLayout dtk_resultTable;

	/**
	 * The order matters: intent extras are read before views are bound, buttons are reset after
	 * binding, and the subclass's getData runs last, once every view field is set and the
	 * ImageLoader is initialized.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question);
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// 从0开始
		curIndex = 0;
		getIntentData(getIntent());
		initView();
		adjustButtonsOnDataReset();
		getData();
	}

	/**
	 * get data from intent
	 * 
	 * @param intent
	 */
	protected void getIntentData(Intent intent) {
		// Forwarded to QuestionView.setOffline each time a question is rendered.
		keyPointId = intent.getStringExtra("keypoint_id");
	}

	/**
	 * 初始化视图
	 */
	protected void initView() {

		tv_question_id = (TextView) findViewById(R.id.tv_question_id);
		tv_progress = (TextView) findViewById(R.id.tv_progress);
		tv_maxprogress = (TextView) findViewById(R.id.tv_maxprogress);
		mTimu = (QuestionView) findViewById(R.id.qv_timu);
		mXuanxiang = (RadioGroup) findViewById(R.id.rg_xuanxiang);
		mJieXi = (LinearLayout) findViewById(R.id.ll_check_parser);
		rl_answer = (LinearLayout) findViewById(R.id.rl_answer);
		mKaodian = (TextView) findViewById(R.id.tv_centre);
		ll_parser = (LinearLayout) findViewById(R.id.ll_parser);
		mChuchu = (TextView) findViewById(R.id.tv_reference);
		mFenzhi = (TextView) findViewById(R.id.tv_score);
		mNandu = (TextView) findViewById(R.id.tv_difficulty);
		ll_correct_answer = (LinearLayout) findViewById(R.id.ll_correct_answer);
		mShoucang = (ImageView) findViewById(R.id.btn_favorite);
		ll_hint = (LinearLayout) findViewById(R.id.ll_hint);
		mDatika = (ImageView) findViewById(R.id.btn_rpynna);
		span = findViewById(R.id.nhint_top_devider);
		sv_questionBody = (ScrollView) findViewById(R.id.sv_redoquestion);
		btn_next = (Button) findViewById(R.id.btn_bottom_next);
		btn_prev = (Button) findViewById(R.id.btn_bottom_prev);
		im_correct_answer = (ImageView) findViewById(R.id.im_correct_answer);
		ViewTreeObserver vto1 = mNandu.getViewTreeObserver();
		// 首次布局完成后滚动到顶部
		vto1.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removing the listener first makes the scroll run only on the first layout pass,
				// so later layouts do not jump back to the top.
				mNandu.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				sv_questionBody.scrollTo(0, 0);
			}
		});
		tv_correct_answer = (TextView) findViewById(R.id.tv_correct_answer);
		tv_title = (TextView) findViewById(R.id.tv_title);
		wrong_time_devider = findViewById(R.id.v_wrong_count_devider);
		bottomBar = (LinearLayout) findViewById(R.id.question_bottom_bar);
		bottom_wrong_exercise_devider = findViewById(R.id.bottom_wrong_exercise_devider);
		bottom_prev_devider = findViewById(R.id.bottom_prev_devider);
		bottom_check_parser_devider = findViewById(R.id.bottom_check_parser_devider);
		btn_wrong_exercise = (Button) findViewById(R.id.btn_bottom_wrong_exercise);
		btn_check_parser = (Button) findViewById(R.id.btn_bottom_check_parser);
		ll_progress = (LinearLayout) findViewById(R.id.ll_progress);
		ll_correct_answer_devider_bottom = findViewById(R.id.ll_correct_answer_devider_bottom);
		ll_correct_answer_devider_top = findViewById(R.id.ll_correct_answer_devider_top);

		// The activity is the single click handler; onClick tells these buttons apart by resource
		// id from the numeric ids given to option rows.
		mShoucang.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		btn_prev.setOnClickListener(this);
		btn_wrong_exercise.setOnClickListener(this);
		btn_check_parser.setOnClickListener(this);
		inflater = LayoutInflater.from(this);
	}

	Toast lastToast;

	/**
	 * Cancelling the previous toast keeps rapid messages from queueing, so only the latest one is
	 * on screen.
	 */
	public void makeToast(int id) {
		if (lastToast != null)
			lastToast.cancel();
		lastToast = Toast.makeText(this, id, Toast.LENGTH_SHORT);
		lastToast.show();
	}

	public void makeToastCenter(int id) {
		if (lastToast != null)
			lastToast.cancel();
		// The centered variant uses the application context and sets gravity before showing.
		lastToast = Toast.makeText(getApplicationContext(), id,
				Toast.LENGTH_SHORT);
		lastToast.setGravity(Gravity.CENTER, 0, 0);
		lastToast.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back starts the exit flow; super.onKeyDown is never called and false is returned for
		// every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			whenExit();
		}
		return false;
	}

	public void whenExit() {
		// The preference defaults to true, so the confirmation dialog appears until an exit is
		// confirmed once; onYesClick then stores false and later exits skip the dialog.
		boolean isShowDialog = PreferenceUtils.getBoolean(
				BaseQuestionActivity.this, "QUESTION_IS_EXIT", true);
		if (isShowDialog) {
			twoDialog = TwoDialog.createDialog(BaseQuestionActivity.this,
					TwoDialog.Identifier.EXERCISE_EXIT, BaseQuestionActivity.this);
		} else {
			YJFApp.am.exitActivity(this);
		}
	}

	/**
	 * Called from onClick after the last question has been archived and curIndex equals
	 * mQuestions.size().
	 */
	protected abstract void whenApply();

	/**
	 * Expects an object with data.examAnswerId and data.questionList; a null json only records the
	 * null and leaves the screen as it is.
	 */
	protected void setData(String json) {
		mQuestionJson = json;
		try {
			if (json != null) {
				JSONObject jo = new JSONObject(json).getJSONObject("data");
				mExamId = jo.getString("examAnswerId");
				JSONArray ja = jo.getJSONArray("questionList");
				mQuestions = Question.fromJSONArray(ja);
				Question mCurQuestion;
				// A curIndex past the new list falls back to the first question; the get(0)
				// fallback needs the list to hold at least one question.
				if (curIndex < mQuestions.size()) {
					mCurQuestion = mQuestions.get(curIndex);
				} else {
					curIndex = 0;
					mCurQuestion = mQuestions.get(0);
				}
				// The total is written before the question, so together with the tv_progress set
				// in setData(Question) the screen reads, for example, 1 of 10.
				prepareProgress();
				setData(mCurQuestion);
			}
		} catch (JSONException e) {
			// Questions that cannot be read leave nothing to answer: the screen says so and closes.
			e.printStackTrace();
			makeToast(R.string.network_error);
			YJFApp.am.exitActivity(this);
		}
	}

	private void prepareProgress() {
		tv_maxprogress.setText(String.valueOf(mQuestions.size()));
	}

	/**
	 * 处理转菊花！！
	 */
	protected void toggleProgressDisplay(int visibility) {
		ll_progress.setVisibility(visibility);
	}

	/**
	 * 填充一道题的数据，根据类型和数据填充，用动态填充 封装原则，函数尽量短小！
	 * 
	 * @throws JSONException
	 */
	protected void setData(Question question) throws JSONException {
		// 判断离线模式
		QuestionView.setOffline(isOffline(), keyPointId);

		// Each call rebuilds every per-question part of the shared views, so moving on is just
		// another call with the next Question.
		tv_question_id.setText("习题id：" + question.getId());

		// Every question starts with the did-error flag false; archiveAnswer unboxes this tag, so
		// it has to hold a Boolean before next is pressed.
		tv_maxprogress.setTag(false);

		sv_questionBody.fullScroll(ScrollView.FOCUS_UP);

		mCurQuestionType = question.getType();
		mChuchu.setText(question.getPapername());
		mFenzhi.setText(question.getScore() + ""
				+ getApplicationContext().getString(R.string.points));

		mNandu.setText(question.getDifficulty());

		// A fresh ExamAnswer replaces the previous one, which onClick has already added to answers
		// if next was pressed.
		initExamAnswer(question);
		// 设置当前进度
		setCurrentProgress();
		// 填充选项
		if ("StructChoiceQuestionDoc".equals(mCurQuestionType)) {
			// 填充标准选项
			fillOptions(question);
			// Choice questions keep the analysis button disabled until an option is tapped;
			// changeViewState or changeMoreViewState then enables it.
			setViewStatus(btn_check_parser, false);
			toggleCorrectAnswerBar(View.GONE);
			toggleWrongTimeBar(View.VISIBLE);
		} else if ("MultiChoiceQuestionDoc".equals(mCurQuestionType)) {
			fillOptions(question);
			setViewStatus(btn_check_parser, false);
			toggleCorrectAnswerBar(View.GONE);
			toggleWrongTimeBar(View.VISIBLE);
		} else {
			// Other types hide the option group and show the correct-answer bar instead of the
			// judge icon.
			mXuanxiang.setVisibility(View.GONE);
			// show correct answer, hide wrong time
			toggleCorrectAnswerBar(View.VISIBLE);
			toggleWrongTimeBar(View.GONE);
		}
		// 填充提示
		if (!Constants.XTBFLAG) {
			// The hint is only rebuilt when Constants.XTBFLAG is false; otherwise ll_hint keeps
			// whatever it held before.
			fillTishi(question);
		}
		// 填充解析
		fillJiexi(question);
		// 填充答案
		fillAnswers(question);
		// 动态添加切换题目对应的下一步按钮和答案解析按钮
		adjustButtonsOnDataReset();
		// 设置题目正文dom
		mTimu.setImageLoader(imageLoader);
		// The title is a JSON array string rendered by QuestionView; a malformed title throws
		// JSONException to the caller after the earlier fill steps have run.
		mTimu.setData(new JSONArray(question.getTitle()), 0, 0, 0);
		// 渲染考点
		// 渲染正确答案
		// 渲染是否收藏过
		setKeyPointList(question.getKeyPoints());
		setCorrectAnswerView(question);
		// Only the string "1" counts as favorited; any other value, including null, shows the
		// plain icon.
		setFavorited("1".equals(question.getIsFavorite()));
	}

	/**
	 * The judge icon and its label are shown only for the two choice types, where onClick and
	 * switchCorrectAnswerViewState set the yes or no image.
	 */
	protected void toggleWrongTimeBar(int visibility) {
		wrong_time_devider.setVisibility(visibility);
		im_correct_answer.setVisibility(visibility);
		tv_correct_answer.setVisibility(visibility);
	}

	/**
	 * The counterpart bar: the answer blanks used by non-choice types, shown together with their
	 * top and bottom dividers.
	 */
	protected void toggleCorrectAnswerBar(int visibility) {
		ll_correct_answer_devider_bottom.setVisibility(visibility);
		ll_correct_answer_devider_top.setVisibility(visibility);
		ll_correct_answer.setVisibility(visibility);
	}

	/**
	 * Before an answer is checked, next is hidden and the analysis button shown;
	 * adjustButtonsAfterCheckParser swaps them back.
	 */
	protected void adjustButtonsOnDataReset() {
		btn_next.setVisibility(View.GONE);
		bottom_check_parser_devider.setVisibility(View.GONE);
		btn_check_parser.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示当前进行到第几题
	 */
	private void setCurrentProgress() {
		tv_progress.setText(String.valueOf(curIndex + 1));
	}

	/**
	 * 习题开始的时候初始化习题答案实例
	 */
	protected void initExamAnswer(Question question) {
		// The open time here and the answer time in archiveAnswer are both Unix seconds,
		// milliseconds divided by 1000.
		mCurAnswer = new ExamAnswer();
		// Clearing here keeps multi-choice selections from carrying over to the next question.
		moreans.clear();
		mCurAnswer.setQuestionId(question.getId());
		mCurAnswer.setOpenTimeStamp(System.currentTimeMillis() / 1000);
	}

	/**
	 * 设置知识点
	 * 
	 */
	private void setKeyPointList(String... keyPoints) {
		// With no key points the method returns early and the key-point label keeps its earlier
		// text.
		if (keyPoints == null || keyPoints.length == 0) {
			return;
		}
		StringBuffer sb = new StringBuffer();
		// The separator goes only between items, so ["x","y","z"] becomes "x；   y；   z" with no
		// trailing separator.
		for (int i = 0; i < keyPoints.length - 1; i++) {
			sb.append(keyPoints[i]).append("；   ");
		}
		sb.append(keyPoints[keyPoints.length - 1]);
		mKaodian.setText(sb);
	}

	/**
	 * 设置正确答案视图
	 * 
	 * @param question
	 */
	protected void setCorrectAnswerView(Question question) {
		// MultiChoiceQuestionDoc also takes the CorrectAnswerView branch, since only the struct
		// type is singled out.
		ll_correct_answer.removeAllViews();
		if (!"StructChoiceQuestionDoc".equals(mCurQuestionType)) {
			ll_correct_answer.addView(createCorrectAnswerView(question));
		} else {
			ll_correct_answer.addView(createSingleStructAnswerView());
		}
	}

	private View createSingleStructAnswerView() {
		return inflater.inflate(R.layout.struct_correct_answer,
				ll_correct_answer, false);
	}

	protected View createCorrectAnswerView(Question question) {
		// Builds len empty answer slots and registers this activity as the ClickListener, which is
		// how getIsNext and getRawAnswer are reached.
		CorrectAnswerView answerView = new CorrectAnswerView(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_VERTICAL; // 居中
		answerView.setLayoutParams(layoutParams);
		answerView.setOrientation(LinearLayout.VERTICAL);
		int len = question.getCorrectAnswerLen();
		answerView.createEmptyAnswerView(len);
		answerView.setClickListener(BaseQuestionActivity.this);
		return answerView;
	}

	/**
	 * 进行数据填充，从填空和问答的原始答案中进行抽取
	 * 
	 * @param question
	 * @throws JSONException
	 */
	private void fillAnswers(Question question) throws JSONException {
		// Types other than the five listed leave toInflate at 0, which fillAnswerContent still
		// passes to inflate.
		int toInflate = 0;
		if ("StructChoiceQuestionDoc".equals(mCurQuestionType)) {
			toInflate = R.layout.struct_choise_question_answer;
		} else if ("GapFillQuestionDoc".equals(mCurQuestionType)) {
			toInflate = R.layout.gap_fill_question_answer;
		} else if ("SolveQuestionDoc".equals(mCurQuestionType)) {
			toInflate = R.layout.gap_fill_question_answer;
		} else if ("NonChoiceQuestionDoc".equals(mCurQuestionType)) {
			toInflate = R.layout.gap_fill_question_answer;
		} else if ("MultiChoiceQuestionDoc".equals(mCurQuestionType)) {
			toInflate = R.layout.struct_choise_question_answer;
		}
		fillAnswerContent(toInflate, question.getCorrectAnswer());
	}

	private void fillAnswerContent(int toInflate, String correct)
			throws JSONException {
		// Inflated detached so the switch can fill it before rl_answer's old content is replaced.
		LinearLayout answer = (LinearLayout) inflater.inflate(toInflate,
				rl_answer, false);
		switch (toInflate) {
		case R.layout.gap_fill_question_answer:
			QuestionView qv_answer = (QuestionView) answer
					.findViewById(R.id.qv_answer);
			qv_answer.setImageLoader(imageLoader);
			// For fill-in, solve and non-choice types the correct answer is itself a JSON array
			// for QuestionView; choice types show the raw string, such as "AC".
			JSONArray answerJA = new JSONArray(correct);
			int paddLeft = Common.dp2px(this, 12.0f) * 2;
			qv_answer.setData(answerJA, 1, paddLeft, 0);
			break;
		case R.layout.struct_choise_question_answer:
			TextView tv_answer = (TextView) answer
					.findViewById(R.id.tv_answer);
			tv_answer.setText(correct);
			break;
		default:
			break;
		}
		rl_answer.removeAllViews();
		rl_answer.addView(answer);
	}

	/**
	 * 针对不同类型进行单选和多选的渲染 这个函数进行多选单选填充
	 * 
	 * @param question
	 * @throws JSONException
	 */
	private void fillOptions(Question question) throws JSONException {
		// The group is emptied first so each question shows only its own options, in the iteration
		// order of the options map.
		mXuanxiang.removeAllViews();
		mXuanxiang.setVisibility(View.VISIBLE);
		Map<String, String> options = question.getOptions();
		if (options != null) {

			for (Map.Entry<String, String> entry : options.entrySet()) {
				if ("MultiChoiceQuestionDoc".equals(mCurQuestionType)) {
					// Rows are LinearLayouts with their own click listeners rather than
					// RadioButtons, so RadioGroup's built-in single checking does not apply and
					// selection is tracked by hand.
					LinearLayout radioItem = (LinearLayout) inflater.inflate(
							R.layout.question_single_select_item, mXuanxiang,
							false);
					TextView num = (TextView) radioItem
							.findViewById(R.id.tv_single_choose_item);
					QuestionView caption = (QuestionView) radioItem
							.findViewById(R.id.tv_single_choose_caption);
					caption.setImageLoader(imageLoader);
					JSONArray ja = new JSONArray(entry.getValue());

					Drawable drawable = getResources().getDrawable(
							R.drawable.exercise_options_n);
					int padd = drawable.getIntrinsicWidth()
							+ Common.dp2px(this, 12.0f);
					caption.setData(ja, curIndex, padd, 0);
					num.setText(entry.getKey());
					// 多选项按字母分配固定id，在onClick中区分
					if (entry.getKey().equals("A"))
						radioItem.setId(111);
					else if (entry.getKey().equals("B"))
						radioItem.setId(222);

					else if (entry.getKey().equals("C"))
						radioItem.setId(333);

					else if (entry.getKey().equals("D"))
						radioItem.setId(444);

					else if (entry.getKey().equals("E"))
						radioItem.setId(555);

					else if (entry.getKey().equals("F"))
						radioItem.setId(666);

					else if (entry.getKey().equals("G"))
						radioItem.setId(777);

					else if (entry.getKey().equals("H"))
						radioItem.setId(888);

					else if (entry.getKey().equals("I"))
						radioItem.setId(999);
					radioItem.setOnClickListener(this);
					mXuanxiang.addView(radioItem);
					// The whole correct answer string becomes the group's tag; the analysis button
					// compares the built user answer against it.
					mXuanxiang.setTag(question.getCorrectAnswer());
				} else {
					LinearLayout radioItem = (LinearLayout) inflater.inflate(
							R.layout.question_single_select_item, mXuanxiang,
							false);
					TextView num = (TextView) radioItem
							.findViewById(R.id.tv_single_choose_item);
					QuestionView caption = (QuestionView) radioItem
							.findViewById(R.id.tv_single_choose_caption);
					caption.setImageLoader(imageLoader);
					JSONArray ja = new JSONArray(entry.getValue());

					Drawable drawable = getResources().getDrawable(
							R.drawable.exercise_options_n);
					int padd = drawable.getIntrinsicWidth()
							+ Common.dp2px(this, 12.0f);
					caption.setData(ja, curIndex, padd, 0);
					num.setText(entry.getKey());
					// 单选项：正确选项与错误选项使用不同id
					if (entry.getKey().equals(question.getCorrectAnswer()))
						radioItem.setId(44444);
					else
						radioItem.setId(88888);
					// Correctness is carried by the id itself: switchCorrectAnswerViewState judges
					// a tap as right only for 44444.
					radioItem.setOnClickListener(this);
					mXuanxiang.addView(radioItem);
					mXuanxiang.setTag(question.getCorrectAnswer());
				}
			}
		}

	}

	/**
	 * 挂载提示解析
	 * 
	 * @param question
	 * @throws JSONException
	 */
	private void fillTishi(Question question) throws JSONException {

		// The hint is built detached and swapped in; ll_hint becomes visible only through the
		// wrong-exercise button, and next hides it again.
		LinearLayout parser = (LinearLayout) inflater.inflate(
				R.layout.ll_hint, ll_hint, false);
		QuestionView qv_parser = (QuestionView) parser
				.findViewById(R.id.qv_parser);
		qv_parser.setImageLoader(imageLoader);
		TextView tv_parser = (TextView) parser.findViewById(R.id.tv_parser_flag);
		tv_parser.setText("【提示】");
		String parserJson = question.getHint();
		JSONArray parserJA = new JSONArray(parserJson);
		int paddLeft = Common.dp2px(this, 12.0f) * 2;
		qv_parser.setData(parserJA, curIndex, paddLeft, 0);
		ll_hint.removeAllViews();
		// The divider span is added first so it sits above the hint content.
		ll_hint.addView(span);
		ll_hint.addView(parser);
	}

	/**
	 * 填充解析
	 * 
	 * @param question
	 * @throws JSONException
	 */
	private void fillJiexi(Question question) throws JSONException {
		// Like the hint, the analysis is inflated detached, filled from the question's analysis
		// JSON array, and then replaces the previous content.
		LinearLayout parser = (LinearLayout) inflater.inflate(R.layout.ll_parser,
				ll_parser, false);
		QuestionView qv_parser = (QuestionView) parser
				.findViewById(R.id.qv_parser);
		qv_parser.setImageLoader(imageLoader);
		String parserJson = question.getAnalysis();
		JSONArray parserJA = new JSONArray(parserJson);
		// 需要去掉两个padding 12 * 2;
		int paddLeft = Common.dp2px(this, 12.0f) * 2;
		qv_parser.setData(parserJA, curIndex, paddLeft, 0);
		ll_parser.removeAllViews();
		ll_parser.addView(parser);
	}


	/**
	 * Subclasses supply the questions here; setData(String) is the entry point that parses them.
	 */
	protected abstract void getData();

	/**
	 * Decides whether next may proceed without a network connection and is passed to
	 * QuestionView.setOffline for each question.
	 */
	public abstract boolean isOffline();


	@Override
	public void onClick(View v) {

		// Option rows are told apart by the ids set in fillOptions: 111 to 999 map to letters A to
		// I, and 44444 and 88888 are the right and wrong single-choice rows.
		switch (v.getId()) {
		case 111:
			onMoreChooseClicked(v, "A");
			break;
		case 222:
			onMoreChooseClicked(v, "B");
			break;
		case 333:
			onMoreChooseClicked(v, "C");
			break;
		case 444:
			onMoreChooseClicked(v, "D");
			break;
		case 555:
			onMoreChooseClicked(v, "E");
			break;
		case 666:
			onMoreChooseClicked(v, "F");
			break;
		case 777:
			onMoreChooseClicked(v, "G");
			break;
		case 888:
			onMoreChooseClicked(v, "H");
			break;
		case 999:
			onMoreChooseClicked(v, "I");
			break;
		case 44444:
			onSingleChooseClicked(v);
			break;
			
		case 88888:
			onSingleChooseClicked(v);
			break;
		case R.id.btn_bottom_next:
			if ((isNext == false)) {
				setViewStatus(btn_next, false);
				btn_next.setText("提交中...");
			} else {
				setViewStatus(btn_wrong_exercise, true);
				ll_hint.setVisibility(View.GONE);
				changeable = true;
				boolean isNetworkConnected = Common
						.isNetworkConnected(BaseQuestionActivity.this);
				// Moving on requires offline mode or a live connection; otherwise a single
				// reusable NotDialog reports the network error and nothing is archived.
				if (isOffline()
						|| (!isOffline() && isNetworkConnected)) {
					if (notDialog != null) {
						if (notDialog.isShowing()) {
							notDialog.dismiss();
						}
					}
					// The answer is archived before curIndex advances, so the last question's
					// answer is already in answers when whenApply runs.
					archiveAnswer();
					curIndex++;
					// Reaching the list size means the last question was just archived; with 10
					// questions, leaving index 9 makes curIndex 10 and calls whenApply instead of
					// rendering.
					if (curIndex == mQuestions.size()) {
						isNext = false;
						whenApply();
					} else {
						tv_maxprogress.setTag(false);
						mJieXi.setVisibility(View.GONE);

						Question question = mQuestions.get(curIndex);
						try {
							// A JSONException here is only printed; the rendering steps before the
							// failing one have already run.
							setData(question);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					if (notDialog == null) {
						notDialog = NotDialog
								.createDialog(
										BaseQuestionActivity.this,
										NotDialog.Identifier.NETWORK_ERROR);
					}
					if (!notDialog.isShowing()) {
						notDialog.setCancelable(true);
						notDialog.show();
					}
				}

			}

			break;
		case R.id.btn_bottom_check_parser:
			// 首先标准选择题必须作答完再能出解析
			if ("StructChoiceQuestionDoc".equals(mCurQuestionType)) {
				// With no option chosen the break skips everything below, so the analysis stays
				// hidden.
				if (mCurAnswer.getRawAnswer() == null) {
					break;
				}
			} else if ("MultiChoiceQuestionDoc".equals(mCurQuestionType)
					&& !Constants.XTBFLAG) {
				// No selected letters means nothing to check, so the method returns with the
				// analysis still hidden.
				if(moreans == null || moreans.size() == 0) {
					return;
				}
				setViewStatus(btn_next, true);
				String rightanswer = "";
				String useranswer = "";
				if (mXuanxiang != null) {
					rightanswer = mXuanxiang.getTag() + "";
				}

				if (moreans != null && moreans.size() > 0) {
					if (moreans.contains("A")) {
						useranswer = useranswer + "A";
					}
					if (moreans.contains("B")) {
						useranswer = useranswer + "B";
					}
					if (moreans.contains("C")) {
						useranswer = useranswer + "C";
					}
					if (moreans.contains("D")) {
						useranswer = useranswer + "D";
					}
					if (moreans.contains("E")) {
						useranswer = useranswer + "E";
					}
					if (moreans.contains("F")) {
						useranswer = useranswer + "F";
					}
					if (moreans.contains("G")) {
						useranswer = useranswer + "G";
					}
					if (moreans.contains("H")) {
						useranswer = useranswer + "H";
					}
					if (moreans.contains("I")) {
						useranswer = useranswer + "I";
					}
					setExamRawAnswer(useranswer);

					// A match clears the did-error flag that archiveAnswer reads; a mismatch sets
					// it.
					if (useranswer.equals(rightanswer)) {
						im_correct_answer
								.setImageResource(R.drawable.exercise_judge_yes_p);
						tv_maxprogress.setTag(false);
					} else {
						im_correct_answer
								.setImageResource(R.drawable.exercise_judge_no_p);
						tv_maxprogress.setTag(true);
					}
				}
				// setExamRawAnswer has already stored a raw answer, so clearing the selections and
				// setting changeable to false makes onMoreChooseClicked ignore further option taps
				// for this question.
				moreans.clear();
				changeable = false;
			} else {
				// For the remaining cases next starts disabled and stays so until getIsNext(true)
				// enables it.
				setViewStatus(btn_next, false);
			}
			// 出解析
			mJieXi.setVisibility(View.VISIBLE);
			// Swaps next in for the analysis button; changeable is cleared right after so the
			// answer is locked.
			adjustButtonsAfterCheckParser();
			changeable = false;

			ViewTreeObserver treeObserver = im_correct_answer
					.getViewTreeObserver();
			// 布局完成后滚动到判断结果的位置
			treeObserver
					.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							im_correct_answer
									.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);

							// Scroll target from the judge icon's screen Y: on a 1920px screen, Y
							// 2500 scrolls to 2500 - (1920 - 300) = 880, Y 800 scrolls to 550, and
							// Y of 200 or less is used as it is.
							int[] location = new int[2];
							if (im_correct_answer != null) {
								im_correct_answer
										.getLocationOnScreen(location);
								int X = location[0];
								int Y = location[1];
								int screenHeight = Constants
										.getScreenHeight(BaseQuestionActivity.this);
								if (Y > screenHeight) {
									Y -= screenHeight - 300;
								} else if (Y > 200){
									Y -= 250;
								}
								sv_questionBody.scrollTo(0, Y);
							}
						}
					});
			break;
		case R.id.btn_bottom_wrong_exercise:
			// Shows the hint and disables the button, so the hint is revealed once per question
			// until next re-enables it.
			ll_hint.setVisibility(View.VISIBLE);
			setViewStatus(btn_wrong_exercise, false);
			break;
		case R.id.btn_favorite:
			// The favorite state lives in mShoucang's tag and a missing tag counts as not
			// favorited; the case then falls through to default, which only breaks.
			Boolean favorited = (Boolean) mShoucang.getTag();
			toggleFavorited(favorited == null ? false : favorited);
		default:
			break;
		}
	}

	protected void onSingleChooseClicked(View v) {
		// Next is enabled on every single-choice tap, even when the answer is already locked.
		setViewStatus(btn_next, true);
		// A choice is accepted while changeable is true or while no raw answer is recorded. Once
		// the parser has been shown and an answer exists, a tap only re-enables next.
		if (changeable == true || mCurAnswer == null || mCurAnswer.getRawAnswer() == null) {
			changeViewState(v, (String)v.getTag(R.id.answer));
		}
	}

	protected void onMoreChooseClicked(View v, String curans) {

		// Same lock rule as single choice but without touching next; multi-choice enables next
		// only once the analysis button is pressed.
		if (changeable == true || mCurAnswer == null || mCurAnswer.getRawAnswer() == null) {
			changeMoreViewState(v, curans);
		}
	}

	protected void adjustButtonsAfterCheckParser() {
		btn_next.setVisibility(View.VISIBLE);
		bottom_check_parser_devider.setVisibility(View.GONE);
		btn_check_parser.setVisibility(View.GONE);
	}

	/**
	 * Sets both enabled and clickable so the view neither looks nor acts active.
	 */
	protected void setViewStatus(View v, boolean status) {
		v.setEnabled(status);
		v.setClickable(status);
	}

	/**
	 * Completes mCurAnswer: answer time in seconds, favorite as "1" or "0" from mShoucang's tag,
	 * and did-error from tv_maxprogress's tag, which setData(Question) sets to a Boolean first.
	 */
	protected void archiveAnswer() {
		mCurAnswer.setAnswerTimeStamp(System.currentTimeMillis() / 1000);
		Boolean favorited = (Boolean) mShoucang.getTag();
		mCurAnswer.setIsFavorite(favorited!= null && favorited ? "1" : "0");
		mCurAnswer.setIsDidError(((Boolean) tv_maxprogress.getTag()) ? "1" : "0");
		answers.add(mCurAnswer);
	}

	/**
	 * Receives the current state: a favorited question shows the remove message and its icon
	 * switches to unfavorited, and the reverse for an unfavorited one.
	 */
	public void toggleFavorited(boolean favorited) {
		makeToastCenter(favorited? R.string.remove_favorite:R.string.add_favorite);
		setFavorited(!favorited);
		mCurAnswer.setIsFavorite(favorited ? "1" : "0");
	}

	/**
	 * Icon and tag change together, so the tag read by onClick and archiveAnswer mirrors what the
	 * icon shows.
	 */
	private void setFavorited(boolean favorited) {
		mShoucang.setImageResource(favorited ? R.drawable.exercise_favorite_icon_p
				: R.drawable.exercise_favorite_icon_n);
		mShoucang.setTag(favorited);
	}

	/**
	 * Lets subclasses set the did-error flag directly; archiveAnswer records it as "1" or "0".
	 */
	protected void setError(boolean error) {
		tv_maxprogress.setTag(error);
	}

	/**
	 * Single-choice selection: when a different row is tapped, the previous row's radio,
	 * background and label colour are reset and the new row is highlighted; tapping the same row
	 * again skips the visuals but still re-judges and re-records the answer.
	 */
	public void changeViewState(View v, String rightAnswer) {

		setViewStatus(btn_check_parser, true);
		if (v != last_layout) {
			if (last_radio != null)
				last_radio.setChecked(false);
			if (last_layout != null) {
				last_layout.setBackgroundColor(Color.TRANSPARENT);
			}
			if (last_text != null) {
				last_text.setTextColor(getResources().getColor(
						R.color.choose_background_color));
			}
			last_text = (TextView) v.findViewById(R.id.tv_single_choose_item);

			last_radio = (RadioButton) v.findViewById(R.id.rb_single_choose_item);
			last_layout = (LinearLayout) v;
			last_text.setTextColor(Color.WHITE);
			last_radio.setChecked(true);
			last_layout.setBackgroundColor(Color.parseColor("#D9D9D9"));
		}
		// The recorded answer is the row's letter label, such as "B", not the row's id.
		String rawAnswer = last_text.getText().toString();
		// 恩这个时候更加能更新当前进度的状态嘛！
		switchCorrectAnswerViewState(v);
		setExamRawAnswer(rawAnswer);
	}

	/**
	 * Multi-choice toggling: a letter already in moreans is removed and its row unhighlighted,
	 * otherwise it is added and highlighted; an empty list always takes the add path.
	 */
	public void changeMoreViewState(View v, String curans) {
		last_text = (TextView) v.findViewById(R.id.tv_single_choose_item);

		last_radio = (RadioButton) v.findViewById(R.id.rb_single_choose_item);
		last_layout = (LinearLayout) v;
		setViewStatus(btn_check_parser, true);
		// 点击多选题要记录所有选项，再次点击取消选中
		if (moreans != null && moreans.size() > 0) {
			if (moreans.contains(curans)) {
				moreans.remove(curans);
				if (last_radio != null)
					last_radio.setChecked(false);
				if (last_layout != null) {
					last_layout.setBackgroundColor(Color.TRANSPARENT);
				}
				if (last_text != null) {
					last_text.setTextColor(getResources().getColor(
							R.color.choose_background_color));
				}
			}

			else {
				moreans.add(curans);
				last_text.setTextColor(Color.WHITE);
				last_radio.setChecked(true);
				last_layout.setBackgroundColor(Color.parseColor("#D9D9D9"));

			}

		} else {
			moreans.add(curans);
			last_text.setTextColor(Color.WHITE);
			last_radio.setChecked(true);
			last_layout.setBackgroundColor(Color.parseColor("#D9D9D9"));

		}
	}

	/**
	 * Raw answers all pass through here; a non-null raw answer is what blocks further option taps
	 * once changeable is false.
	 */
	protected void setExamRawAnswer(String rawAnswer) {
		mCurAnswer.setRawAnswer(rawAnswer);
	}

	/**
	 * Judges from the row id alone: 44444 shows the yes icon and clears the did-error flag, while
	 * any other id shows the no icon and sets it.
	 */
	private void switchCorrectAnswerViewState(View v) {
		if (v.getId() == 44444) {
			im_correct_answer.setImageResource(R.drawable.exercise_judge_yes_p);
			tv_maxprogress.setTag(false);
		} else {
			im_correct_answer.setImageResource(R.drawable.exercise_judge_no_p);
			tv_maxprogress.setTag(true);
		}
	}

	/**
	 * Dialogs still showing are dismissed while the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (running != null) {
			if (running.isShowing()) {
				running.dismiss();
			}
		}
		if (notDialog != null) {
			if (notDialog.isShowing()) {
				notDialog.dismiss();
			}
		}
	}

	NotDialog notDialog;

	/**
	 * A false value only blocks next inside onClick and does not disable the button; true enables
	 * it.
	 */
	@Override
	public void getIsNext(boolean isNext) {
		this.isNext = isNext;
		if (isNext)
			setViewStatus(btn_next, isNext);
	}

	@Override
	public void getRawAnswer(String[] arr) {
		// 获取判断正误
		mCurAnswer.setJudges(arr);
		// Any judge equal to "0" marks the question wrong: ["1","0","1"] sets the flag true at the
		// second entry and stops, while all non-zero entries or an empty array leave it false.
		tv_maxprogress.setTag(false);
		for (int i = 0; i < arr.length; i++) {
			boolean isNonZero = true;
			if ("0".equals(arr[i])) {
				isNonZero = false;
			}
			if (!isNonZero) {
				tv_maxprogress.setTag(true);
				break;
			}
		}
	}

	TwoDialog twoDialog = null;

	@Override
	public void onYesClick(TwoDialog.Identifier id) {
		// Confirming the exit also stores false for the preference, so whenExit exits directly
		// from then on; other dialog ids go to the base class.
		if (id == TwoDialog.Identifier.EXERCISE_EXIT) {
			if(twoDialog != null && twoDialog.isShowing()) {
				twoDialog.dismiss();
			}
			PreferenceUtils.putBoolean(BaseQuestionActivity.this,
					"QUESTION_IS_EXIT", false);
			YJFApp.am.exitActivity(this);
		} else {
			super.onYesClick(id);
		}
	}

	@Override
	public void onNoClick(TwoDialog.Identifier id) {
		// Declining only closes the dialog and stays on the question; the preference is left
		// untouched.
		if (id == TwoDialog.Identifier.EXERCISE_EXIT) {
			if(twoDialog != null && twoDialog.isShowing()) {
				twoDialog.dismiss();
			}
		} else {
			super.onNoClick(id);
		}
	}
}
