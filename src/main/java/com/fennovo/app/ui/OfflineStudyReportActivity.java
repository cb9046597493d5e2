/*
 * Shows the study report for an offline exercise, built on BaseStudyReportActivity. prepare hides
 * kpa_advance and reads the exam id. If no answers came in, it loads the question JSON and answers
 * stored by StudyReportDAO for keyPointId. Try again needs a network connection and asks through a
 * TwoDialog until the user has once confirmed. After that, the "try_again_confirm" preference
 * skips the dialog and QuestionActivity opens at once. clearOff deletes the stored offline record
 * and report for the key point.
 */
package com.fennovo.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.fennovo.app.R;
import com.fennovo.app.YJFApp;
import com.fennovo.app.bean.StudyReportHolder;
import com.fennovo.app.common.Common;
import com.fennovo.app.db.OfflineDAO;
import com.fennovo.app.db.StudyReportDAO;
import com.fennovo.app.ui.view.NotDialog;
import com.fennovo.app.ui.view.TwoDialog;
import com.fennovo.app.util.PreferenceUtils;

public class OfflineStudyReportActivity extends BaseStudyReportActivity implements TwoDialog.OnBtnClickListener {
	NotDialog notDialog;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setBottomBtn(getString(R.string.return_) + getString(R.string.learn_center), getString(R.string.try_again));
		getStudyReport(false);
	}

	@Override
	protected void prepare() {
		super.prepare();
		kpa_advance.setVisibility(View.GONE);
		mExamId = mIntent.getStringExtra("exam_id");
		StatService.onEvent(this, "lixian", "lixianbaogao", 1);
		// Stored data is used only when the intent gave no answers, and only when a holder exists
		// for keyPointId.
		if (answers == null || answers.length == 0) {
			StudyReportDAO stDao = StudyReportDAO.getInstance(this);
			StudyReportHolder srh = stDao.getStudyReportHolder(keyPointId);
			if (srh != null) {
				questionsJson = srh.getQuestionJson();
				answers = srh.getExamAnswers();
			}
		}
	}

	@Override
	protected void onExerciseAgain(int flag) {
		if (Common.isNetworkConnected(context)) {
			// The flag is set in onYesClick only after a confirmed retry has opened
			// QuestionActivity.
			boolean tryAgain = PreferenceUtils.getBoolean(context, "try_again_confirm", false);
			if (!tryAgain)
				twoDialog = TwoDialog.createDialog(this, TwoDialog.Identifier.TRY_AGAIN, this);
			else
				onYesClick(TwoDialog.Identifier.TRY_AGAIN);

		} else {
			// Without network, only the error dialog is shown and the report stays open.
			notDialog = NotDialog.createDialog(this, NotDialog.Identifier.NETWORK_ERROR);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Both dialogs are dismissed here so neither stays showing after the activity is
		// destroyed.
		if (notDialog != null && notDialog.isShowing())
			notDialog.dismiss();
		if (twoDialog != null && twoDialog.isShowing())
			twoDialog.dismiss();
	}

	@Override
	public void onYesClick(TwoDialog.Identifier id) {
		switch (id) {
		case UMENG_UPDATE:
			super.onYesClick(id);
			break;
		case TRY_AGAIN:
			// The network is checked again when the user confirms; in either branch the dialog is
			// dismissed and the report closes.
			if (Common.isNetworkConnected(this)) {
				Intent intent = new Intent(this, QuestionActivity.class);
				// The new session gets chapterKeyPointId, not the keyPointId this report was
				// loaded for.
				intent.putExtra("keypoint_id", chapterKeyPointId);
				startActivity(intent);
				PreferenceUtils.putBoolean(this, "try_again_confirm", true);
			} else {
				Toast.makeText(this, R.string.network_error, Toast.LENGTH_LONG).show();
			}
			if (twoDialog != null && twoDialog.isShowing())
				twoDialog.dismiss();
			YJFApp.am.exitActivity(this);
			break;
		case CUSTOM:
			twoDialog.dismiss();
		default:
			break;
		}
	}

	@Override
	public void onNoClick(TwoDialog.Identifier id) {
		switch (id) {
		case UMENG_UPDATE:
			super.onNoClick(id);
			break;
		case TRY_AGAIN:
			if (twoDialog != null && twoDialog.isShowing())
				twoDialog.dismiss();
		case CUSTOM:
			twoDialog.dismiss();
		default:
			break;
		}
	}
	
	@Override
	protected void clearOff() {
		// Removes both the downloaded offline data and the saved report for this key point.
		OfflineDAO.getInstance(this).deleteOffline(keyPointId);
		StudyReportDAO.getInstance(this).delete(keyPointId);
	}
}
