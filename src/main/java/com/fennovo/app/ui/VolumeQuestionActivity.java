/*
 * Runs the question session for one whole exam, keeping progress and answers in a local database
 * and submitting them before opening the report. onCreate gets the DAO and registers a
 * connectivity receiver that shows a dialog when the network drops. getIntentData builds a
 * VolumeExercise from the intent extras and restores answers stored earlier for that exam.
 * ObtainWorkbookTask then fetches the questions by exam answer id, and setData records their count
 * as totalTopic. On any key press or on submission, the progress record is inserted or updated and
 * its stored answers replaced. Submission also uploads the answers and opens
 * ZJLXStudyReportActivity.
 */
package com.fennovo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.fennovo.app.R;
import com.fennovo.app.YJFApp;
import com.fennovo.app.bean.ExamAnswer;
import com.fennovo.app.bean.VolumeExercise;
import com.fennovo.app.common.Constants;
import com.fennovo.app.db.VolumeExerciseDAO;
import com.fennovo.app.http.HttpRequest;
import com.fennovo.app.log.Log;
import com.fennovo.app.service.NetworkStateReceiver;
import com.fennovo.app.task.PutDataAsyncTask;
import com.fennovo.app.ui.view.AnimDialog;
import com.fennovo.app.ui.view.NotDialog;
import com.fennovo.app.util.PreferenceUtils;

import java.util.HashMap;
import java.util.Map;

public class VolumeQuestionActivity extends BaseQuestionActivity {

    /**
     * Created in onCreate and unregistered in onDestroy.
     */
    NetworkStateReceiver checkNetworkReceiver;
    VolumeExercise mVolumeExercise; 
    /**
     * Exam id that keys the local progress and answer records. mExamId holds the exam answer id
     * used in server requests.
     */
    int mVolumeExamId;
    VolumeExerciseDAO volumeExerciseDAO = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        volumeExerciseDAO = VolumeExerciseDAO.getInstance(this);
        Constants.XTBFLAG = false;
        // A receiver that is already set is reused rather than replaced.
        checkNetworkReceiver = checkNetworkReceiver == null ? new NetworkStateReceiver() {

            @Override
            protected void onNetworkDisconnected(Context context, Intent intent) {
                // The dialog is created only on the first disconnect; later disconnects do nothing
                // while it exists.
                if (notDialog == null) {
                    notDialog = NotDialog.createDialog(context,
                            NotDialog.Identifier.NETWORK_ERROR);
                }
            }

            @Override
            protected void onNetworkConnected(Context context, Intent intent) {
                
            }

        } : checkNetworkReceiver;
        // Registered for the connectivity change broadcast. onNetworkConnected does nothing, so
        // the dialog is not closed when the network returns.
        registerReceiver(
                checkNetworkReceiver,
                new IntentFilter(
                        "android.net.conn.CONNECTIVITY_CHANGE"));
        
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected void getData() {
        ObtainWorkbookTask workbookTask = new ObtainWorkbookTask();
        workbookTask.execute(mExamId);
    }

    @Override
    protected void getIntentData(Intent intent) {
        super.getIntentData(intent);
        curIndex = intent.getIntExtra("index", 0);
        mExamId = intent.getStringExtra("examAnswerId");
        mVolumeExamId = intent.getIntExtra("examId", 0);
        mVolumeExercise = new VolumeExercise();
        mVolumeExercise.setExamId(mVolumeExamId);
        // Integer.valueOf throws NumberFormatException when the examAnswerId extra is absent or
        // not numeric.
        mVolumeExercise.setExamAnswerId(Integer.valueOf(mExamId));
        
        // Answers saved for this exam in earlier sessions are loaded, so the user continues from
        // where they left off.
        answers.addAll(volumeExerciseDAO.findExamAnswersByExamId(mVolumeExamId));
    }

    @Override
    protected void setData(String json) {
        super.setData(json);
        // The total is the number of questions that were loaded, for example 10 questions gives
        // totalTopic 10. None are loaded when the reply cannot be read, and the screen closes.
        if (mQuestions != null) {
            mVolumeExercise.setTotalTopic(mQuestions.size());                
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // curIndex is stored as the number of questions done. Example: totalTopic 10 with curIndex
        // 10 sets status "exercised", while curIndex 4 leaves the status as it was.
        mVolumeExercise.setDoTopic(curIndex);
        if(mVolumeExercise.getTotalTopic() == mVolumeExercise.getDoTopic()){
            mVolumeExercise.setAnswerStatus("exercised");
        }
        // The first save inserts the record. Later saves update it and delete its old answers, so
        // addVolumeAnswer stores only the current set.
        if (volumeExerciseDAO.findVolumeByExamId(mVolumeExercise.getExamId()) == null) {
            volumeExerciseDAO.addVolume(mVolumeExercise);
        } else {
            volumeExerciseDAO.updateVolume(mVolumeExercise);
            volumeExerciseDAO.deleteAnswer(mVolumeExercise.getExamId());
        }

        Log.e("answers", answers.toString());
        volumeExerciseDAO.addVolumeAnswer(mVolumeExercise.getExamId(), answers);
        // Saving runs for every key press, not only the back key, before the base class handles
        // the key.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void whenApply() {
        // Same save sequence as onKeyDown. It runs before the upload, so the local copy is written
        // whatever the server does.
        mVolumeExercise.setDoTopic(curIndex);
        if(mVolumeExercise.getTotalTopic() == mVolumeExercise.getDoTopic()){
            mVolumeExercise.setAnswerStatus("exercised");
        }
        if(volumeExerciseDAO.findVolumeByExamId(mVolumeExercise.getExamId()) == null){
            volumeExerciseDAO.addVolume(mVolumeExercise);
        }else{
            volumeExerciseDAO.updateVolume(mVolumeExercise);
            volumeExerciseDAO.deleteAnswer(mVolumeExercise.getExamId());
        }
        volumeExerciseDAO.addVolumeAnswer(mVolumeExercise.getExamId(),answers);
        // Uploads the answers as an array. When the task finishes, the report screen opens
        // whatever the result, and this screen exits.
        new PutDataAsyncTask(this, mExamId, mQuestionJson, null) {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Shares the lazily created running dialog with ObtainWorkbookTask.
                if (VolumeQuestionActivity.this.running == null) {
                    VolumeQuestionActivity.this.running = new AnimDialog(
                            VolumeQuestionActivity.this);
                }
                VolumeQuestionActivity.this.running.setCancelable(false);
                VolumeQuestionActivity.this.running.show();
            }

            @Override
            protected void onPostExecute(String result) {
                Intent intent = new Intent(VolumeQuestionActivity.this,
                        ZJLXStudyReportActivity.class);
                intent.putExtra("exam_id", mExamId);
                intent.putExtra("questionsJson", mQuestionJson);
                intent.putExtra("answers", answers);
                // The report receives the exam answer id, the question JSON and the answers, plus
                // the source marker "2".
                intent.putExtra("laiyuan", "2"); 
                startActivity(intent);            
                YJFApp.am.exitActivity(VolumeQuestionActivity.this);
            }

        }.execute(answers.toArray(new ExamAnswer[answers.size()]));
    }

    @Override
    public boolean isOffline() {
        // This screen always works online.
        return false;
    }

    @Override
    protected void initView() {
        // Hides the answer card, the previous button and its divider, so navigation only goes
        // forward.
        super.initView();    
        if (mDatika != null) {
            mDatika.setVisibility(View.GONE);
        }
        btn_prev.setVisibility(View.GONE);
        btn_wrong_exercise.setText("提示");
        bottom_prev_devider.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.btn_bottom_next:
            // On the last question the next button is relabelled to open the report, after the
            // base class has handled the click.
            if (curIndex == mQuestions.size() - 1) {
                btn_next.setText(R.string.view_report);
            }
            break;
        }
        
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();        
        if (checkNetworkReceiver != null) {
            unregisterReceiver(checkNetworkReceiver);
        }
        // The network dialog is dismissed only if it was created and is still showing.
        if (notDialog != null && notDialog.isShowing()) {
            notDialog.dismiss();
        }
    }
    
    private class ObtainWorkbookTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (running == null) {
                running = new AnimDialog(VolumeQuestionActivity.this);
            }
            running.setCancelable(false);
            running.show();            
        }
        
        @Override
        protected String doInBackground(String... params) {
            String body = null;
            if (params != null) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("token", PreferenceUtils.getString(
                        VolumeQuestionActivity.this, "TOKEN", ""));
                // The exam answer id is appended to the URL, with the saved token in the parameter
                // map.
                body = HttpRequest.doGet(Constants.API_VOLIME_EXERCISE_QUESTION + params[0], map);
            }
            return body;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            running.dismiss();            
            // A null or failed reply still reaches setData. The override there guards against
            // mQuestions being null.
            mQuestionJson = result;
            setData(mQuestionJson);
        }
    }

}
