/*
 * Shows a study report for a finished exercise and lets the user revisit questions or share the
 * result. onCreate calls findView and then init, which builds the loading dialog, sets up the
 * share controller and calls prepare to read the intent extras. Subclasses call getStudyReport,
 * which takes the report JSON from the offline cache or from an async request and hands its "data"
 * object to setData. setData then fills the score board, completion banner, badges, per-type
 * times, mastery ring and answer grid. Subclasses supply clearOff and onExerciseAgain and may
 * relabel the bottom buttons through setBottomBtn.
 */
package com.fennovo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;
import com.fennovo.app.R;
import com.fennovo.app.YJFApp;
import com.fennovo.app.bean.Badge;
import com.fennovo.app.bean.ExamAnswer;
import com.fennovo.app.bean.QuestionType;
import com.fennovo.app.bean.StudyReport;
import com.fennovo.app.common.Common;
import com.fennovo.app.db.OfflineDAO;
import com.fennovo.app.http.HttpRequest;
import com.fennovo.app.task.StudyReportTask;
import com.fennovo.app.ui.view.AnimDialog;
import com.fennovo.app.ui.view.BadgeView;
import com.fennovo.app.ui.view.BigPictureDialog;
import com.fennovo.app.ui.view.KeyPointAdvance;
import com.fennovo.app.ui.view.ProgressRing;
import com.fennovo.app.ui.view.ScoreBoardView;
import com.fennovo.app.ui.view.SharedDialog;
import com.fennovo.app.ui.view.TwoDialog;
import com.fennovo.app.util.Shared;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseStudyReportActivity extends BaseActivity implements View.OnClickListener,SharedDialog.OnSelectedListener,IWeiboShareCallback{
	Resources res;
	Context context;

	Button btn_back;
	Button btn_share;
	LinearLayout ll_badgeList;
	TableLayout tl_resultTable;
	ProgressRing pr_keyPointGrasp;
	TextView tv_completeStatus;
	ScoreBoardView sbv_score;
	AnimDialog animDialog;
	KeyPointAdvance kpa_advance;
	protected TwoDialog twoDialog;
	ImageView imagexyk;
	String xykid = "";
	/**
	 * Gates the lucky-card image in setData; while false the image stays hidden whatever the
	 * report says.
	 */
	boolean reportflag = false;
	protected String fromActivity;
	protected String questionsJson;
	protected ExamAnswer[] answers;
	protected int keyPointId;
	protected String mExamId;
	protected String chapterKeyPointId;
	LinearLayout ll_question_type;
	Button btn_back_learn_center;
	Button btn_exercise;
	/**
	 * Per-question entries from the last report, each with at least "index" and "isCorrect" keys;
	 * passed whole to the re-do screen when an answer button is clicked.
	 */
	List<Map<String, String>> answerInfo = null;
	Intent mIntent = null;
	/**
	 * Holds the Weibo share API handed in through setIWeiboShareAPI; stays null until then, so
	 * onNewIntent skips response handling.
	 */
	boolean offline_report;
	private UMSocialService mController;
	 IWeiboShareAPI  api;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_study_report);
		findView();
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Map<String,String> params = new HashMap<String, String>();
		params.put("lixianbaogao","baogao");
		MobclickAgent.onEvent(this,"lixian",params);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(animDialog!=null&&animDialog.isShowing()){
			animDialog.dismiss();
		}
		if(twoDialog!=null&&twoDialog.isShowing()){
			twoDialog.dismiss();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sets RESULT_FIRST_USER, the same code btn_back and the learn-center button set, so
		// the caller gets one result for every way of leaving.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_FIRST_USER);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The activity result is forwarded to the SSO handler registered for its request code so
		// that a share login can finish. mController is set in init, before any result can arrive.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		// A result code of 1000 from the lucky-card screen hides the card image, so the same card
		// cannot be opened again from this report.
		if(resultCode==1000){
			if(imagexyk!=null){
				imagexyk.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Must run before init and prepare, since every later step writes into these views; all
	 * buttons and the lucky-card image share the one onClick switch.
	 */
	protected void findView(){
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btn_share = (Button) findViewById(R.id.btn_share);
		btn_share.setOnClickListener(this);
		ll_badgeList = (LinearLayout) findViewById(R.id.ll_badge_list);
		tl_resultTable = (TableLayout) findViewById(R.id.tl_study_report_test_list);
		pr_keyPointGrasp = (ProgressRing) findViewById(R.id.pr_keypoint_grasp);
		tv_completeStatus = (TextView) findViewById(R.id.tv_complete_status);
		sbv_score = (ScoreBoardView) findViewById(R.id.sbv_score);
		kpa_advance = (KeyPointAdvance) findViewById(R.id.kpa_advance);
		imagexyk = (ImageView)findViewById(R.id.imagexyk);
		ll_question_type = (LinearLayout) findViewById(R.id.ll_question_type);
		btn_back_learn_center = (Button) findViewById(R.id.btn_back_learn_center);
		btn_back_learn_center.setOnClickListener(this);
		btn_exercise = (Button) findViewById(R.id.btn_exercise);
		btn_exercise.setOnClickListener(this);
		imagexyk.setOnClickListener(this);
	}
	private void init(){
		context = this;
		animDialog = new AnimDialog(context,
				R.style.Dialog);
		animDialog.setCancelable(false);
		initSharedContent();
		prepare();
	}
	
	/**
	 * Answers arrive in one of two forms. When "laiyuan" is "1" they come as a Serializable List
	 * copied into an array; otherwise as a Parcelable array retyped into ExamAnswer[]. If the
	 * extra is missing or the list is empty, answers stays null.
	 */
	protected void prepare(){
		mIntent = getIntent();
		keyPointId = mIntent.getIntExtra("keyPointId", 0);
		questionsJson = mIntent.getStringExtra("questionsJson");
		String laiyuan = mIntent.getStringExtra("laiyuan");
		if(laiyuan != null && laiyuan.equals("1")){
			List<ExamAnswer> ans = (List<ExamAnswer>) getIntent().getSerializableExtra("answers");
			if(ans!=null&&ans.size()>0){
				answers = new ExamAnswer[ans.size()];
				for (int i=0;i<ans.size();i++){
					answers[i] = ans.get(i);
				}
			}
		}else{
			Parcelable[] parcelable = mIntent.getParcelableArrayExtra("answers");
			if(parcelable!=null)
			answers = Arrays.copyOf(parcelable, parcelable.length, ExamAnswer[].class);
		}
		// res is set last but setData and setCompleteStatus need it, so prepare must finish before
		// any report is shown.
		res = getResources();
	}
	/**
	 * The first button first gets the default return-to-learn-center text, then a non-empty
	 * btn1_name replaces it. A null or empty btn2_name hides the second button and its divider
	 * instead of leaving a blank button.
	 */
	protected void setBottomBtn(String btn1_name,String btn2_name){
		btn_back_learn_center.setText(getString(R.string.return_)+getString(R.string.learn_center));
		if(btn1_name!=null&&!"".equals(btn1_name)){
			btn_back_learn_center.setText(btn1_name);
		}
		if(btn2_name!=null&&!"".equals(btn2_name)){
			btn_exercise.setText(btn2_name);
		}else{
			findViewById(R.id.bottom_divider).setVisibility(View.GONE);
			btn_exercise.setVisibility(View.GONE);
		}
	}
	/**
	 * Sets the default share text and launcher image on the controller; onSelected later passes
	 * the same controller to Shared, and onActivityResult looks up its SSO handlers.
	 */
	private void initSharedContent() {
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		mController.getConfig().enableSIMCheck(false);
		mController.setShareContent("我的个人能力");
		UMImage urlImage = new UMImage(context,
				R.drawable.ic_launcher);
		 mController.setShareMedia(urlImage);
	}
	/**
	 * Offline mode reads the report cached under keyPointId and falls back to the network when
	 * nothing is cached; a cached string that is not valid JSON is only logged.
	 */
	protected void getStudyReport(boolean isOnline){
		if(isOnline){
			onlineRequestReport();
		}else{
			String json = OfflineDAO.getInstance(context).getOfflineReport(keyPointId);
			if(json!=null){
				try {
					setData(new JSONObject(json).optJSONObject("data"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				onlineRequestReport();
			}
		}
		// Runs right after the request is started, so for online loads clearOff comes before
		// onPostExecute fills in the data.
		clearOff();
	}
	private void onlineRequestReport(){
		// The task posts mExamId, so subclasses must set it before calling getStudyReport for
		// online data.
		StudyReportTask task = new StudyReportTask(this, mExamId) {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if(!animDialog.isShowing()){
					animDialog.show();
				}
			}

			@Override
			protected void onPostExecute(String result) {
				if (animDialog != null && animDialog.isShowing()) {
					animDialog.dismiss();
				}
				try {
					JSONObject jo = new JSONObject(result);
					// setData runs only when popoutOnlineError returns HTTP 200; on any other
					// status that helper handles the error and the screen keeps its empty views.
					if (HttpRequest.popoutOnlineError(context, jo) == HttpURLConnection.HTTP_OK) {
						JSONObject data = jo.optJSONObject("data");
						BaseStudyReportActivity.this.setData(data);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		task.execute();
	}
	/**
	 * Fills every report view from one JSON object. The key-point and target status strings must
	 * parse as floats for setCompleteStatus and setTargetPercent. Views are appended, not
	 * replaced, so calling this twice duplicates badges, type times and answer rows.
	 */
	public void setData(JSONObject jo){
		StudyReport report = new StudyReport(jo);
		sbv_score.setScore(report.getNowScore());
		String keypointStatus = report.getKeyPointStatus();
		String targetStatus = report.getTargetStatus();
		List<Badge> badges = report.getBadge();
		boolean isFirstExercise = false;
		if("1".equals(report.getIsFirstExercise())){
			isFirstExercise = true;
		}
		setCompleteStatus(isFirstExercise,keypointStatus, targetStatus);
		if(badges!=null)
			setBadgeView(badges);
		setTargetPercent(report.getQuestionTypeTimes(), report.getKeyPointStatus());
		// Clears the previous list before taking the new one, so any answer view still built from
		// the old list sees it emptied.
		if(answerInfo!=null)
			answerInfo.clear();
		answerInfo = report.getAnswerInfo();
		inflateTestResult(report.getAnswerInfo());
		
		chapterKeyPointId = report.getChapterKeyPointId();
		
		if(report.isHasMultiKeyPoint()){
			kpa_advance.setData(report.getMultiKeyPointInfos());
		}else{
			kpa_advance.setVisibility(View.GONE);
		}
		String hasluckycard = report.getHasLuckyCard();
		// The lucky card shows only when reportflag is set and hasLuckyCard is "1"; its id is kept
		// in xykid for the click handler.
		if(reportflag){
			if(hasluckycard != null && hasluckycard.equals("1")){
				imagexyk.setVisibility(View.VISIBLE);
				xykid = report.getId();
			}else{
				imagexyk.setVisibility(View.GONE);
			}
		}else{
			imagexyk.setVisibility(View.GONE);
		}
	}
	// Lays out one answer button per question, five to a table row
	private void inflateTestResult(List<Map<String, String>> list) {
		ViewGroup.LayoutParams pms = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		TableRow tb = null;
		for (int i = 0; i < list.size(); i++) {
			if (i % 5 == 0) {
				tb = new TableRow(this);
				tb.setLayoutParams(pms);
				tb.setGravity(Gravity.CENTER_VERTICAL);
				tl_resultTable.addView(tb);
			}
			Button bt = new Button(this);
			bt.setText(String.valueOf(list.get(i).get("index")));
			bt.setTextColor(Color.WHITE);
			bt.setTextSize(Common.dp2spF(this, 20));
			bt.setGravity(Gravity.CENTER);
			bt.setPadding(1, 0, 0, 0);
			bt.setBackgroundResource("1".equals(list.get(i).get("isCorrect")) ? R.drawable.study_report_test_yes
					: R.drawable.study_report_test_no);
			// The view id is the list position, which the default branch of onClick passes on as
			// curIndex.
			bt.setId(i);
			bt.setOnClickListener(this);
			tb.addView(bt);
		}
	}

	/**
	 * Entries whose time text equals the literal below are dropped before any views are built.
	 * Each remaining type adds a name line and an orange time line with a clock icon to
	 * ll_question_type.
	 */
	private void setTargetPercent(List<QuestionType> lists,String keyPointStatus) {
		List<QuestionType> nlists = new ArrayList<QuestionType>();
		if(lists!=null){
			for (int i = 0; i < lists.size(); i++) {
				if(!lists.get(i).getTime().equals("?秒")){
					nlists.add(lists.get(i));
				}
			}
			for (int i = 0; i < nlists.size(); i++) {
				TextView tv_name = new TextView(this);
				tv_name.setText(nlists.get(i).getName());
				tv_name.setTextColor(res.getColor(R.color.kdzw_color));
				tv_name.setTextSize(14);
				TextView tv_time = new TextView(this);
				tv_time.setTextColor(res.getColor(R.color.orange));
				tv_time.setTextSize(16);
				Drawable dr = res
						.getDrawable(R.drawable.study_report_time_icon);
				dr.setBounds(0, 0, dr.getIntrinsicWidth(),
						dr.getIntrinsicHeight());
				tv_time.setCompoundDrawables(dr, null, null, null);
				tv_time.setCompoundDrawablePadding((int) res
						.getDimension(R.dimen.content_padding) / 2);
				tv_time.setPadding(0, 0, 0, (int) res
						.getDimension(R.dimen.content_padding) / 2);
				tv_time.setText(nlists.get(i).getTime());	
				ll_question_type.addView(tv_name);
				ll_question_type.addView(tv_time);
			}
		}

		// The mastery value is truncated, not rounded: "87.6" gives 87, shown as "87%" on a ring
		// out of 100.
		int kdzwd = (int) Float.parseFloat(keyPointStatus);
		pr_keyPointGrasp.setMaxProgress(100);
		pr_keyPointGrasp.setCurProgress(kdzwd);
		pr_keyPointGrasp.setPercentText(kdzwd + "%");
	}
	
	/**
	 * Only the two known badge types get an image, text and weighted layout; any other type still
	 * gets a level and a click handler. position is captured final so each click opens its own
	 * badge.
	 */
	private void setBadgeView(final List<Badge> badges){
		for (int i = 0; i < badges.size(); i++) {
			final Badge badge = badges.get(i);
			BadgeView bv = new BadgeView(context);
			final int position = i;
			bv.setBadgeLevel(badge.getLevel());
			String badgeType = badge.getType();
			if("badge_correctQuestionCount".equals(badgeType)){
				bv.setBadgeImage(R.drawable.badge_shinajiuwen_icon);
				bv.setText(Html.fromHtml(getString(R.string.you_got_badge, badge.getName())),getString(R.string.approximately_right,badge.getExp())) ;
				bv.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			}else if("badge_passedChapterCount".equals(badgeType)){
				bv.setBadgeImage(R.drawable.badge_guoguanzhanjiang_icon);
				bv.setText(Html.fromHtml(res.getString(R.string.you_got_badge, badge.getName())),getString(R.string.continously_break,badge.getExp()));
				bv.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			}
			bv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					BigPictureDialog bigPictureDialog = new BigPictureDialog(context, R.style.Dialog);
					// The dialog is shown before setData is called on it.
					bigPictureDialog.show();
					bigPictureDialog.setData(context, badges.get(position));
				}
			});
			ll_badgeList.addView(bv);
		}
	}

	/**
	 * Equal values count as success. Example: key point 80, target 70, first exercise, gives flag
	 * 0 and a success text carrying 10.0. Key point 60, target 70, on a repeat gives flag 3 with
	 * 60.0 and 10.0. The difference passed is always the non-negative gap.
	 */
	private void setCompleteStatus(boolean isFirstExercise,String keyPointStatus, String targetStatus) {
		float kp = Float.valueOf(keyPointStatus);

		float t = Float.valueOf(targetStatus);

		boolean success;
		if (kp >= t) {
			success = true;
		} else {
			success = false;
		}
		// The four combinations of first exercise and success map to flags 0 to 3, one string
		// resource each; the -1 start is never left in place, since the conditions cover every
		// case.
		int flag = -1;
		if (isFirstExercise && success) {
			flag = 0;
		}else if (isFirstExercise && !success) {
			flag = 1;
		}else if (!isFirstExercise && success) {
			flag =2;
		}else if (!isFirstExercise && !success) {
			flag=3;
		}
		
		switch (flag) {
		case 0:
			tv_completeStatus.setText(getString(R.string.target_complete_success,kp - t));
			break;
		case 1:
			tv_completeStatus.setText(getString(R.string.target_complete_failed, t - kp));
			break;
		case 2:
			tv_completeStatus.setText(getString(R.string.keypoint_beyond, kp,kp-t));
			break;
		case 3:
			tv_completeStatus.setText(getString(R.string.keypoint_below, kp, t - kp));
			break;
		}
		// Icon and banner colour depend only on success, not on whether this was the first
		// exercise.
		if(success){
			Drawable dr = res.getDrawable(R.drawable.study_report_yes_icon);
			dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
			tv_completeStatus.setCompoundDrawables(dr, null, null, null);
			tv_completeStatus.setBackgroundColor(res.getColor(R.color.target_complete_success));
		}else{
			Drawable dr = res.getDrawable(R.drawable.study_report_no_icon);
			dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
			tv_completeStatus.setCompoundDrawables(dr, null, null, null);
			tv_completeStatus.setBackgroundColor(res.getColor(R.color.target_complete_fail));
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			setResult(RESULT_FIRST_USER);
			YJFApp.am.exitActivity(this);
			break;
		case R.id.btn_exercise:
			onExerciseAgain(1);
			break;
		case R.id.btn_share:
			SharedDialog sharedDialog = new SharedDialog(this, R.style.Dialog);
			sharedDialog.show();
			sharedDialog.setSelectedListener(this);
			break;
		case R.id.btn_back_learn_center:
			setResult(RESULT_FIRST_USER);
			// exitLast is called twice in a row to leave this report and the screen beneath it
			// through the app's activity manager.
			YJFApp.am.exitLast();
			YJFApp.am.exitLast();
			break;
		case R.id.imagexyk:
			// xykid is filled only when setData made the card visible; the request code 0 result
			// returns through onActivityResult, where code 1000 hides the card.
			if(xykid != null && !xykid.equals("")){
				Intent intent = new Intent(this,XingYunKaActivity.class);
				intent.putExtra("id", xykid);
				startActivityForResult(intent,0);
			}
			break;
		default:
			// Answer buttons use their question index as view id
			Intent intent = new Intent(this, ReDoQuestionActivity.class);
			intent.putExtra("questionJson", questionsJson);
			intent.putExtra("answersJson", answers);
			intent.putExtra("answerInfo", (Serializable) answerInfo);
			intent.putExtra("curIndex", v.getId());
			startActivity(intent);
			
			break;
		}
	}
	/**
	 * Called from getStudyReport right after loading starts; subclasses decide what to reset.
	 */
	protected abstract void clearOff();
	/**
	 * Called with 1 when the second bottom button is clicked.
	 */
	protected abstract void onExerciseAgain(int flag);
	@Override
	public void onSelected(int position) {
		TypedArray shareContents = res.obtainTypedArray(R.array.study_report);
		// Picks a random share text. Example: with 5 entries, random times 4 lies in [0, 4) and
		// rounds to an index 0 to 4; the two end indexes come up half as often as the inner ones.
		int rand = (int) Math.round(Math.random()*(shareContents.length()-1));
		String shareContent = shareContents.getString(rand);
		shareContents.recycle();
		
		Shared shared = new Shared(this, mController);
		// Positions 0 to 3 match the share targets in SharedDialog's order; any other position
		// shares nothing. Only the Weibo path passes this activity as its response callback.
		switch (position) {
		case 0:
			shared.shareWXFriends(shareContent, "高考易加分", "http://a.app.qq.com/o/simple.jsp?pkgname=com.fennovo.app",
					new UMImage(this, R.drawable.ic_launcher_bg));
			break;
		case 1:
			shared.shareQQ(shareContent, "高考易加分", "http://a.app.qq.com/o/simple.jsp?pkgname=com.fennovo.app",
					new UMImage(this, R.drawable.ic_launcher_bg));
			break;
		case 2:
			shared.shareQZone(shareContent, "高考易加分", "http://a.app.qq.com/o/simple.jsp?pkgname=com.fennovo.app",
					new UMImage(this, R.drawable.ic_launcher_bg));
			break;
		case 3:
			shared.shareSinaWeibo(shareContent, "高考易加分", "http://a.app.qq.com/o/simple.jsp?pkgname=com.fennovo.app",
					new UMImage(this, R.drawable.ic_launcher_bg), this, null);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (api != null){
			api.handleWeiboResponse(intent,this);
		}
	}
	@Override
	public void onResponse(BaseResponse response) {
		Common.handleWeiboResponse(this, response);
	}
	@Override
	public IWeiboShareAPI getIWeiboShareAPI() {
		return api;
	}
	@Override
	public void setIWeiboShareAPI(IWeiboShareAPI shareAPI) {
		api = shareAPI;
	}
	
}
