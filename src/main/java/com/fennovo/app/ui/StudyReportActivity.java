/*
 * Practice report screen. onCreate sets the report flag, labels the return and try-again buttons,
 * binds a one-time guide overlay and requests the report through the base class. Its prepare hook
 * reads "exam_id" and records a Baidu Mobstat event. Dismissing the guide stores "1" under
 * "LXBGYDC". Try again reopens the keypoint's questions when online and closes this screen in
 * every case.
 */
package com.fennovo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.fennovo.app.R;
import com.fennovo.app.YJFApp;
import com.fennovo.app.common.Common;
import com.fennovo.app.ui.view.SharedDialog;
import com.fennovo.app.util.PreferenceUtils;

/**
 * 该类实现了学习报告界面需要实现的功能。
 * 页面涉及到的View在BaseStudyReportActivity中创建，
 * 该类负责数据的获取和展现。
 * {@link #onExerciseAgain(int)}用于封装再学一次的业务逻辑。
 *
 */
public class StudyReportActivity extends BaseStudyReportActivity implements
		View.OnClickListener, SharedDialog.OnSelectedListener, IWeiboShareCallback {
	ScrollView scrollydc;
	ImageView ydc_xxzx;
	Button btn_wzdl;
	RelativeLayout relative6;
	LinearLayout linear2;
	Context context;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		reportflag = true;
		// Unlike the routine report, a second label is supplied for the try-again action.
		setBottomBtn(getString(R.string.return_) + getString(R.string.learn_center), getString(R.string.try_again));
		findNView();
		getStudyReport(true);
		// Assigned after the listener is set, which works because the listener reads context only
		// when clicked, after onCreate has returned.
		context = this;
	}
	private void showLead() {
		String whether = PreferenceUtils.getString(context, "LXBGYDC", "0");
 		if (whether.equals("0")) {
 			relative6.setVisibility(View.VISIBLE);
 			linear2.setVisibility(View.GONE);
 		}
	}

	private void findNView() {
		scrollydc = (ScrollView) findViewById(R.id.scrollydc);
		ydc_xxzx = (ImageView) findViewById(R.id.ydc_xxzx);
		btn_wzdl = (Button) findViewById(R.id.btn_wzdl);
		relative6 = (RelativeLayout) findViewById(R.id.relative6);
		linear2 = (LinearLayout) findViewById(R.id.linear2);

		btn_wzdl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				relative6.setVisibility(View.GONE);
				linear2.setVisibility(View.VISIBLE);
				PreferenceUtils.putString(context, "LXBGYDC", "1");
			}
		});
	}

	@Override
	protected void prepare() {
		super.prepare();
		mExamId = mIntent.getStringExtra("exam_id");
		StatService.onEvent(this, "zaixian", "lianxibaogao", 1);
		kpa_advance.setVisibility(View.GONE);
	}


	/**
	 * 练习专题，该方法是空实现
	 */
	@Override
	protected void clearOff() {
	}

	/**
	 * 练习专题，联网时重新开始该知识点的练习
	 */
	@Override
	protected void onExerciseAgain(int resultCode) {
		// When connected, QuestionActivity starts with chapterKeyPointId and "try_again_confirm"
		// is stored as true; offline, only a toast appears. Either way the confirmation dialog is
		// dismissed if it is showing, and this screen exits.
		if (Common.isNetworkConnected(this)) {
			Intent it = new Intent(this, QuestionActivity.class);
			it.putExtra("keypoint_id", chapterKeyPointId);
			startActivity(it);
			PreferenceUtils.putBoolean(this, "try_again_confirm", true);
		} else {
			Toast.makeText(this, R.string.network_error, Toast.LENGTH_LONG)
					.show();
		}
		if (twoDialog != null && twoDialog.isShowing()) {
			twoDialog.dismiss();
		}
		YJFApp.am.exitActivity(this);
	}
}
