/*
 * Runs an offline question set from the "questionList" JSON extra, hiding the previous button and
 * answer card, and reports the answers on submit. Online, PutDataAsyncTask uploads them under a
 * progress dialog: a non-empty result opens the study report and sets RESULT_FIRST_USER, otherwise
 * it records completeness and sets RETURN_REPORT_PENDING. Offline, it hands a StudyReportHolder to
 * BackgroundStudyReportService, records completeness and sets RETURN_REPORT_PENDING. These result
 * codes are what the offline exercise list applies in its onPostResume.
 */
package com.fennovo.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.fennovo.app.R;
import com.fennovo.app.YJFApp;
import com.fennovo.app.bean.ExamAnswer;
import com.fennovo.app.bean.StudyReportHolder;
import com.fennovo.app.common.Common;
import com.fennovo.app.common.Constants;
import com.fennovo.app.db.OfflineDAO;
import com.fennovo.app.service.BackgroundStudyReportService;
import com.fennovo.app.task.PutDataAsyncTask;
import com.fennovo.app.ui.view.AnimDialog;

public class OfflineQuestionActivity extends BaseQuestionActivity{
	/**
	 * One above RESULT_FIRST_USER, so the list screen can tell "report pending" from "finished".
	 */
	public static final int RETURN_REPORT_PENDING = RESULT_FIRST_USER+1;
	@Override
	protected void getData() {
		setData(getIntent().getStringExtra("questionList"));
	}

	@Override
	protected void initView() {
		// Set before super.initView runs, so the base setup sees the flag already cleared.
		Constants.XTBFLAG = false;
		super.initView();
		if (mDatika != null) mDatika.setVisibility(View.GONE);
		btn_prev.setVisibility(View.GONE);
		btn_wrong_exercise.setText("提示");
		bottom_prev_devider.setVisibility(View.GONE);
	}

	@Override
	protected void whenApply() {
		if (Common.isNetworkConnected(this)) {
			running = new AnimDialog(this);
			running.show();
			new PutDataAsyncTask(this, mExamId, mQuestionJson, keyPointId) {
				@Override
				protected void onPostExecute(String result) {
					// A null or empty upload result counts as failure and takes the pending path.
					if (result!=null && !"".equals(result)) {
						Intent it = new Intent(context,OfflineStudyReportActivity.class);
						it.putExtra("exam_id", examId);
						it.putExtra("questionsJson", workbookJson);
						it.putExtra("answers", answers);
						it.putExtra("keyPointId", Integer.valueOf(keyPointId));
						((Activity) context).startActivity(it);
						((Activity) context).setResult(RESULT_FIRST_USER);
					} else {
                        ((Activity) context).setResult(RETURN_REPORT_PENDING);
                        OfflineDAO.getInstance(context).setCompleteness(keyPointId);
					}
					// Both branches set the result before closing, so the caller receives it.
					YJFApp.am.exitActivity(((OfflineQuestionActivity) context));
				}
			}.execute(answers.toArray(new ExamAnswer[answers.size()]));
		} else {
            makeToast(R.string.report_next_start);
            Intent it = new Intent(this, BackgroundStudyReportService.class);
            it.putExtra("offline_report", new StudyReportHolder(false,
                    Integer.valueOf(mExamId), Integer.valueOf(keyPointId),
                    mQuestionJson, answers.toArray(new ExamAnswer[answers.size()])
            ));
            startService(it);
            // Marks the keypoint complete locally so the list shows it done while the report waits
            // in the background.
            OfflineDAO.getInstance(this).setCompleteness(keyPointId);
            setResult(RETURN_REPORT_PENDING);
            YJFApp.am.exitActivity(this);
		}
	}

    @Override
    public boolean isOffline() {
        return true;
    }

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// After the base click handling, on the last question the next button reads "view report".
		if (curIndex == mQuestions.size()-1) {
			btn_next.setText(R.string.view_report);
		}
	}

}
