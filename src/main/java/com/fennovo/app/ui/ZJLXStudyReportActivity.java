/*
 * Shows the study report for whole-exam practice. onCreate loads it through getStudyReport(true)
 * and hides the back-to-center and exercise buttons. prepare records a Baidu Mobile Stats event
 * and reads the exam id from the intent. Re-exercise and clear-off do nothing here.
 */
package com.fennovo.app.ui;

import android.os.Bundle;
import android.view.View;

import com.baidu.mobstat.StatService;

public class ZJLXStudyReportActivity extends BaseStudyReportActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reportflag = false;
        getStudyReport(true);
        btn_back_learn_center.setVisibility(View.GONE);
        btn_exercise.setVisibility(View.GONE);
    }

    @Override
    protected void prepare() {
        super.prepare();
        StatService.onEvent(this, "zhengjuanlianxi", "lianxibaogao", 1);
        // This is the exam answer id that VolumeQuestionActivity passes as "exam_id".
        mExamId = mIntent.getStringExtra("exam_id");
        tv_completeStatus.setVisibility(View.GONE);
        kpa_advance.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onExerciseAgain(int resultCode) {

    }

    @Override
    protected void clearOff() {
        
    }

}
