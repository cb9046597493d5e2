/*
 * Presents a practice set of wrongly answered questions fetched by exam answer id, then submits
 * the answers and opens RoutineWorkStudyReportActivity. getIntentData reads the ids that identify
 * the set and the caller, and can replace the global subject id. LoadDataAsyncTask fetches the
 * questions and passes the reply to setData only when popoutOnlineError returns HTTP_OK. whenApply
 * uploads the answers, sets RESULT_FIRST_USER for the caller, opens the report and exits.
 */
package com.fennovo.app.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import com.fennovo.app.YJFApp;
import com.fennovo.app.bean.ExamAnswer;
import com.fennovo.app.common.Constants;
import com.fennovo.app.http.HttpRequest;
import com.fennovo.app.task.PutDataAsyncTask;
import com.fennovo.app.ui.view.AnimDialog;
import com.fennovo.app.util.PreferenceUtils;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WrongTopicPracticeActivity extends BaseQuestionActivity {

    /**
     * Used as the key when fetching questions, and forwarded to the report along with
     * fromActivity.
     */
    String examAnswerId;
    String fromActivity;

    @Override
    protected void getData() {
        LoadDataAsyncTask asyncTask = new LoadDataAsyncTask();
        asyncTask.execute(examAnswerId);
    }

    @Override
    protected void whenApply() {
        // The upload uses mExamId from the base class, whereas loading uses examAnswerId.
        new PutDataAsyncTask(this, mExamId, mQuestionJson, null) {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (WrongTopicPracticeActivity.this.running == null) {
                    WrongTopicPracticeActivity.this.running = new AnimDialog(
                            WrongTopicPracticeActivity.this);
                }
                WrongTopicPracticeActivity.this.running.setCancelable(false);
                WrongTopicPracticeActivity.this.running.show();
            }

            @Override
            protected void onPostExecute(String result) {
                Intent intent = new Intent(WrongTopicPracticeActivity.this,
                        RoutineWorkStudyReportActivity.class);
                intent.putExtra("exam_id", mExamId);
                intent.putExtra("questionsJson", mQuestionJson);
                intent.putExtra("answers", answers);
                intent.putExtra("examAnswerId", examAnswerId);
                intent.putExtra("fromActivity", fromActivity);
                // The result is set before the activity exits, so the caller receives
                // RESULT_FIRST_USER.
                WrongTopicPracticeActivity.this.setResult(RESULT_FIRST_USER);
                startActivity(intent);
                YJFApp.am.exitActivity(WrongTopicPracticeActivity.this);
            }

        }.execute(answers.toArray(new ExamAnswer[answers.size()]));
    }

    @Override
    public boolean isOffline() {
        return false;
    }

    @Override
    protected void getIntentData(Intent intent) {
        // super.getIntentData is not called, so only these extras are read here.
        examAnswerId = intent.getStringExtra("examAnswerId");
        fromActivity = intent.getStringExtra("fromActivity");
        String rousubjectid = intent.getStringExtra("rousubjectid");
        if (rousubjectid != null) {
            // Replaces the app-wide subject id for later requests, and only when the extra is
            // present.
            Constants.SUBJECTID = rousubjectid;    
        }        
    }

    @Override
    protected void initView() {
        super.initView();
        // The flag is cleared after the base initView has run.
        Constants.XTBFLAG = false;
        
        if (mDatika != null) {
            mDatika.setVisibility(View.GONE);
        }
     
        btn_prev.setVisibility(View.GONE);
        btn_wrong_exercise.setText("提示");
        bottom_prev_devider.setVisibility(View.GONE);
    }

    class LoadDataAsyncTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (running == null) {
                running = new AnimDialog(WrongTopicPracticeActivity.this);
            }
            running.setCancelable(false);
            running.show();
        }

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("token", PreferenceUtils.getString(
                    WrongTopicPracticeActivity.this, "TOKEN", ""));
            return HttpRequest.doGet(
                    Constants.API_WRONG_EXAM_LIST + params[0], map);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            running.dismiss();
            try {
                JSONObject jo = new JSONObject(result);
                // Any code other than HTTP_OK leaves the screen without questions. Unparsable JSON
                // is only printed.
                int code = HttpRequest.popoutOnlineError(
                        WrongTopicPracticeActivity.this, jo);
                switch (code) {
                case HttpURLConnection.HTTP_OK:
                    mQuestionJson = result;
                    setData(mQuestionJson);
                    break;
                default:
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

}
