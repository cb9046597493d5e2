/*
 * Study report for a routine assignment, built on BaseStudyReportActivity. prepare reads the exam
 * answer id and the caller's name from the intent and picks the bottom button label. onCreate then
 * requests the report.
 */
package com.fennovo.app.ui;

import android.os.Bundle;
import android.view.View;

import com.fennovo.app.R;
import com.fennovo.app.db.RoutineWorkDAO;

/**
 * 显示例行作业的学习报告
 * 
 */
public class RoutineWorkStudyReportActivity extends BaseStudyReportActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getStudyReport(true);
	}

	@Override
	protected void prepare() {
		super.prepare();
		kpa_advance.setVisibility(View.GONE);
		mExamId = mIntent.getStringExtra("examAnswerId");
		fromActivity = mIntent.getStringExtra("fromActivity");
		if ("QuestionInfoActivity".equals(fromActivity)) {
			setBottomBtn(getString(R.string.return_)
					+ getString(R.string.exercise_note), null);
		}

		if ("RoutineWorkActivity".equals(fromActivity)
				|| "RoutineWorkInfoActivity".equals(fromActivity)) {
			setBottomBtn(getString(R.string.return_)
					+ getString(R.string.learn_center), null);
		}
	}

	@Override
	protected void clearOff() {
		if ("RoutineWorkActivity".equals(fromActivity)) {
			RoutineWorkDAO dao = RoutineWorkDAO.getInstance(this);
			// The finished assignment is deleted by id only when the report was opened from the
			// list page. Integer.valueOf throws NumberFormatException if the id string is null or
			// not numeric.
			dao.delete(Integer.valueOf(mExamId));
		}
	}

	@Override
	protected void onExerciseAgain(int resultCode) {
	}
}
