/*
 * Binds practice exams to rows of zjlx_list_item and starts the next step when a row's button is
 * pressed. A row's state comes from its answer status: "locked", "unexercised", "exercised", or
 * any other value, which is shown as in progress. Progress comes from the local VolumeExerciseDAO
 * record for the exam. Unexercised exams first ask the server for an answer id, then open
 * VolumeQuestionActivity; in-progress exams open it directly. Finished exams run a chain:
 * ObtainWorkbookTask fetches the questions, StudyReportTask fetches the report, and setData builds
 * the answers and starts ZJLXStudyReportActivity, with the intentzj and nexamanswerid fields
 * carrying state between the steps.
 */
package com.fennovo.app.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.fennovo.app.R;
import com.fennovo.app.bean.ExamAnswer;
import com.fennovo.app.bean.VolumeExercise;
import com.fennovo.app.common.Constants;
import com.fennovo.app.db.VolumeExerciseDAO;
import com.fennovo.app.http.HttpRequest;
import com.fennovo.app.task.OpenVolumeExamAnswerIdTask;
import com.fennovo.app.task.StudyReportTask;
import com.fennovo.app.ui.VolumeQuestionActivity;
import com.fennovo.app.ui.ZJLXStudyReportActivity;
import com.fennovo.app.ui.view.AnimDialog;
import com.fennovo.app.ui.view.CircleProgressView;
import com.fennovo.app.util.PreferenceUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class VolumeExerciseAdapter extends BaseAdapter implements CircleProgressView.OnDrawnListener {
	Context mContext;
	public List<VolumeExercise> mList;
	VolumeExerciseDAO dao = null;
	/**
	 * Null until the first circle draws; then shared by every newly inflated row, as in
	 * onCircleDrawn.
	 */
	FrameLayout.LayoutParams layoutParams;
	protected Activity act;
	/**
	 * Created by a report click, filled in by both tasks, and started from setData.
	 */
	protected Intent intentzj;
	/**
	 * Created on first use and reused for every later report request.
	 */
	protected AnimDialog running = null;
	/**
	 * Answer id of the most recently pressed report row; ObtainWorkbookTask and StudyReportTask
	 * both read it.
	 */
	protected String nexamanswerid = "";
	protected ArrayList<ExamAnswer> answers;
	public VolumeExerciseAdapter(Context context, List<VolumeExercise> list, Activity act) {
		this.mContext = context;
		this.mList = list;
		this.act = act;
		dao=VolumeExerciseDAO.getInstance(context);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VolumeExercise volumeExercise = mList.get(position);
		// Final so that the click listeners created below can capture it.
		final String answerStatus = volumeExercise.getAnswerStatus();
		ViewHolder holder=null;
		// The holder's type field holds the button, so only a locked item forces a fresh inflate.
		// Unlocked items reuse any recycled view, and the backgrounds and texts set below replace
		// locked styling.
		if (convertView == null || (holder = (ViewHolder) convertView.getTag()) == null
				|| ("locked".equals(holder.type) && !"locked".equals(answerStatus))
				|| (!"locked".equals(holder.type) && "locked".equals(answerStatus))) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.zjlx_list_item, parent, false);
			holder.ll_content = (LinearLayout) convertView.findViewById(R.id.ll_content);
			holder.ll_status = (LinearLayout) convertView.findViewById(R.id.ll_status);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.status = (TextView) convertView.findViewById(R.id.status);
			holder.cpv_type = (CircleProgressView) convertView.findViewById(R.id.cpv_type);
			holder.type = (Button) convertView.findViewById(R.id.btn_type);
			if (layoutParams == null)
				holder.cpv_type.setOnDrawListener(this);
			else
				holder.ll_content.setLayoutParams(layoutParams);
			// Locked rows get their status text and grey backgrounds here and are given no click
			// listener.
			if("locked".equals(answerStatus)){
				holder.status.setText("未解锁");
				resetPadding(holder.type, R.drawable.off_line_practice_list_down_bg_n);
				resetPadding(holder.ll_content, R.drawable.off_line_practice_list_down_box_bg_n);
			}
			convertView.setTag(holder);
		}
		holder.title.setText(new StringBuilder().append(position + 1).append(":").append(volumeExercise.getExamName()).toString());
		// Stored progress for this exam; null when the database has no record for it.
		VolumeExercise ve = dao.findVolumeByExamId(volumeExercise.getExamId());
		
		if (!"locked".equals(answerStatus) && !"exercised".equals(answerStatus)) {
			holder.ll_status.setVisibility(View.VISIBLE);
			if(ve != null){
				// A zero total becomes 1, so the circle never gets a zero maximum; 7 of 20 topics
				// done shows 7 of 20.
				holder.cpv_type.setMaxProgress(ve.getTotalTopic()==0?1:ve.getTotalTopic());
				holder.cpv_type.setCurProgress(ve.getDoTopic());
			} else {
				// No stored progress: an empty circle, whatever the recycled row showed.
				holder.cpv_type.setCurProgress(0);
			}
			//未开始
            if ("unexercised".equals(answerStatus)) {
				holder.type.setText(R.string.start);
				holder.status.setText("未开始");
				StatService.onEvent(mContext, "zhengjuan", "kaishi", 1);
			}else{
				StatService.onEvent(mContext, "zhengjuan", "jixu", 1);
				holder.type.setText(R.string.exercisegoon);
				holder.status.setText("练习中");
			}
			// Reapplied on every bind because a recycled view may still have the locked
			// backgrounds.
			resetPadding(holder.type, R.drawable.learn_center_target_in);
			resetPadding(holder.ll_content, R.drawable.off_line_practice_list_box_bg);
			// These tags are set, but the listeners below use the captured answerStatus and
			// exercise instead.
			holder.title.setTag(answerStatus);
			holder.type.setTag(answerStatus);
			holder.ll_content.setTag(answerStatus);
			holder.ll_status.setTag(answerStatus);
			holder.status.setTag(answerStatus);
			// A new listener replaces any earlier one on a recycled button, so each click uses
			// this row's exercise.
			holder.type.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                	Log.e("看看状态：", answerStatus);
                	  // The answer id comes from data.examAnswerId in the task's result. The
                	  // question screen opens at the stored number of topics done, or at 0 when
                	  // there is no record.
                	  if (answerStatus.equals("unexercised")) {
                		  new OpenVolumeExamAnswerIdTask(mContext){
         					@Override
         					protected void logic(String result) {
         						try {
         							JSONObject jo = new JSONObject(result);
         							JSONObject data = jo.optJSONObject("data");
         							String examAnswerId = data.optString("examAnswerId");
         							Intent intent = new Intent(VolumeExerciseAdapter.this.mContext, VolumeQuestionActivity.class);
         							intent.putExtra("examId", volumeExercise.getExamId());
         							intent.putExtra("examAnswerId", examAnswerId);
         							intent.putExtra("index", ve != null ?ve.getDoTopic():0);
         							VolumeExerciseAdapter.this.mContext.startActivity(intent);
         						} catch (JSONException e) {
         							e.printStackTrace();
         						}
         					
         					}

         				}.executeOnExecutor(Executors.newFixedThreadPool(2), volumeExercise.getExamId());
                		  }else{
                			  // An in-progress exam already has an answer id, so the question
                			  // screen opens with no request first.
                			  Intent intent = new Intent(mContext, VolumeQuestionActivity.class);
                			  intent.putExtra("examId", volumeExercise.getExamId());
                			  intent.putExtra("examAnswerId", String.valueOf(volumeExercise.getExamAnswerId()));
                			 intent.putExtra("index", ve != null ?ve.getDoTopic():0);
                              mContext.startActivity(intent);
                		  }
                	
                }
            });
		} else if("exercised".equals(answerStatus)){
			holder.ll_status.setVisibility(View.VISIBLE);
			StatService.onEvent(mContext, "kaodian", "gonggu", 1);
			holder.type.setText("报告");
			holder.status.setText("练习完成");
			resetPadding(holder.type, R.drawable.learn_center_target_in);
			resetPadding(holder.ll_content, R.drawable.off_line_practice_list_box_bg);
			// A finished exam always shows a full circle, 100 of 100.
			holder.cpv_type.setMaxProgress(100);
			holder.cpv_type.setCurProgress(100);
			holder.title.setTag(answerStatus);
			holder.type.setTag(answerStatus);
			holder.ll_content.setTag(answerStatus);
			holder.ll_status.setTag(answerStatus);
			holder.status.setTag(answerStatus);
			holder.type.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The id is built by concatenation, so it is never null.
                    nexamanswerid=volumeExercise.getExamAnswerId()+"";
					if(nexamanswerid!=null&& !nexamanswerid.equals("")){
						intentzj = new Intent(mContext, ZJLXStudyReportActivity.class);
						intentzj.putExtra("exam_id",volumeExercise.getExamAnswerId()+"");
						// The answers loaded here from the database are replaced later: setData
						// puts a list under the same "answers" key.
						intentzj.putParcelableArrayListExtra("answers", dao.findExamAnswersByExamId(volumeExercise.getExamId()));
						ObtainWorkbookTask workbookTask = new ObtainWorkbookTask();
						workbookTask.execute(nexamanswerid);
					}else{
						Toast.makeText(act,"试卷ID不存在，请联系我们！",Toast.LENGTH_SHORT).show();
					}

                }
            });
		}
		convertView.setTag(holder);
		return convertView;
	}
	private void resetPadding(View v,int id) {
		int left,right,top,bottom;
		left = v.getPaddingLeft();
		right = v.getPaddingRight();
		top = v.getPaddingTop();
		bottom = v.getPaddingBottom();
		v.setBackgroundResource(id);
		v.setPadding(left, top, right, bottom);
	}
	class ViewHolder{
        LinearLayout ll_content;
        LinearLayout ll_status;
        TextView title;
        TextView status;
		Button type;
        CircleProgressView cpv_type;
    }

	@Override
	public void onCircleDrawn(ViewParent parent, CircleProgressView v) {
		v.removeOnDrawnListener();
		if (layoutParams == null) {
			layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layoutParams.rightMargin = (int) v.getRadius();
			layoutParams.gravity = Gravity.CENTER_VERTICAL;
		}
		((FrameLayout) parent).findViewById(R.id.ll_content).setLayoutParams(layoutParams);
	}


	/**
	 * Runs when the report request succeeds; intentzj must already have been created by a report
	 * click. Each entry of the answerInfo array becomes an ExamAnswer with its correctness flag,
	 * its judges as strings, the question id and the raw answer, and must carry a judges array.
	 * The list then replaces the "answers" extra before the report screen starts.
	 */
	public void setData(JSONObject jo) {
		this.answers = new ArrayList<ExamAnswer>();
		JSONArray answerInfoJA=jo.optJSONArray("answerInfo");
		int answerCount=answerInfoJA.length();
		for(int i=0;i<answerCount;i++){
			JSONObject answerInfo=answerInfoJA.optJSONObject(i);
			ExamAnswer ea=new ExamAnswer();
			ea.setIsDidError(answerInfo.optString("isCorrect"));
			JSONArray jud=answerInfo.optJSONArray("judges");
			String[] judges=new String[jud.length()];
			for(int j=0;j<jud.length();j++){
				try {
					// Each judge value becomes a string, so the number 1 becomes "1". If reading
					// fails, that slot stays null.
					judges[j]= String.valueOf(jud.get(j));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			ea.setJudges(judges);
			ea.setOpenTimeStamp(20150101);
			ea.setQuestionId(answerInfo.optString("questionId"));
			ea.setRawAnswer(answerInfo.optString("rawAnswer"));
			if(ea!=null){
				answers.add(ea);
			}

		}
		intentzj.putExtra("answers", answers);
		intentzj.putExtra("laiyuan", "1");
		mContext.startActivity(intentzj);
	}

	/**
	 * Shows a blocking dialog and fetches the exam's questions for nexamanswerid, then stores the
	 * JSON in intentzj and starts StudyReportTask. The report screen opens only after the second
	 * response arrives.
	 */
	private class ObtainWorkbookTask extends AsyncTask<String,String,String> {
    	@Override
    	protected void onPreExecute(){
    		super.onPreExecute();
    		if (running == null) {
    			running = new AnimDialog(act);
    		}
    		running.setCancelable(false);
    		running.show();
    	}
        @Override
        protected String doInBackground(String... params) {
            String res=null;
			if (params  != null) {
				Map<String, String> paramsmap = new HashMap<String, String>();
				paramsmap.put("token", PreferenceUtils.getString(act, "TOKEN", ""));
				// The URL is the constant path followed by the answer id; the token is read from
				// preferences, with "" as the default.
				res = HttpRequest.doGet(Constants.API_VOLIME_EXERCISE_QUESTION+params[0], paramsmap);
			}
            return res;
        }
         
        @Override
         protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog closes before the report request begins, so nothing blocks the screen
            // while StudyReportTask runs.
            running.dismiss();
			intentzj.putExtra("questionsJson", result);
			new StudyReportTask(mContext,nexamanswerid) {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}
				@Override
				protected void onPostExecute(String result) {
					try {
						JSONObject jo = new JSONObject(result);
						// Only an HTTP_OK code passes the data object on to setData; any other
						// code stops the chain here.
						int returnCode = HttpRequest.popoutOnlineError(context,jo);
						if (returnCode == HttpURLConnection.HTTP_OK) {
							JSONObject data=jo.optJSONObject("data");
							VolumeExerciseAdapter.this.setData(data);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}.execute();
        }
    }
	
}
