/*
 * Fetches the user's time statistics for the current subject in the background and renders them as
 * summary text, a comment and a per-question-type table. onCreate binds the views and starts
 * InitTask; InitTask shows a loading dialog, sends a GET with the stored token, then hands the
 * response's "data" object to setData on the UI thread. setData stores the predicted and standard
 * times in fields that setZTYSTime reads, so setData must set them first. The table is built
 * entirely in code, one row per entry of "questionTypeTime".
 */
package com.fennovo.app.ui;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fennovo.app.R;
import com.fennovo.app.YJFApp;
import com.fennovo.app.common.Common;
import com.fennovo.app.common.Constants;
import com.fennovo.app.http.HttpRequest;
import com.fennovo.app.ui.view.AnimDialog;
import com.fennovo.app.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AbilityTimeActivity extends BaseActivity {
	
	//成绩预测用时
	private TextView tv_time;
	//高考预测用时
	private TextView tv_gk_time;
	/**
	 * Parsed from the response field userPredictGaokaoTime; an empty field becomes 0, which
	 * setZTYSTime treats as no prediction.
	 */
	private int userPredictGaokaoTime;
	//各题型用时
	private TableLayout tl_ability_time_table;
	/**
	 * Parsed from the response field standard, with an empty value read as 0.
	 */
	private int standard;//平均时间
	private TextView tv_comment;
	private Button btn_back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ability_time);
		findView();
		// Started after findView so the views exist by the time onPostExecute calls setData.
		InitTask task = new InitTask();
		task.execute();
	}
	private void findView(){
		this.btn_back = (Button)findViewById(R.id.btn_back);
		this.tv_time = (TextView)findViewById(R.id.tv_time);
		this.tv_gk_time = (TextView)findViewById(R.id.tv_gk_time);
		this.tl_ability_time_table = (TableLayout)findViewById(R.id.tl_ability_time_table);
		this.tv_comment = (TextView)findViewById(R.id.tv_comment);
		this.btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				YJFApp.am.exitActivity(AbilityTimeActivity.this);
			}
		});
	}
	/**
	 * Picks the "greater" or "less" template by the sign of the difference and formats its
	 * absolute value with Common.Sec2MinSec, e.g. 375 and 310 give 65 with ztys_desc_gt, 250 and
	 * 310 give 60 with ztys_desc_lt; an equal pair takes the "greater" branch with 0. A prediction
	 * of 0 always yields the placeholder, whatever standard is.
	 */
	private Spanned setZTYSTime(){
		//计算预测用时与平均用时之差
		if (userPredictGaokaoTime != 0) {
			if(userPredictGaokaoTime - standard >=0){
				return Html.fromHtml(String.format(getResources().getString(R.string.ztys_desc_gt),Common.Sec2MinSec(userPredictGaokaoTime - standard)));
			}else {
				return Html.fromHtml(String.format(getResources().getString(R.string.ztys_desc_lt), Common.Sec2MinSec(standard - userPredictGaokaoTime)));
			}
		}
		return new SpannableString("?秒");
	}
	
	/**
	 * Collects the names of question types whose userAverageTime is strictly greater than their
	 * standard, reading empty strings as 0; e.g. "95.5" against "80" is collected, "80" against
	 * "80" is not.
	 */
	private List<String> comment(JSONArray ja){
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < ja.length();i++) {
			String userAverageTime = ja.optJSONObject(i).optString("userAverageTime");
			String standard = ja.optJSONObject(i).optString("standard");
			if("".equals(userAverageTime)){
				userAverageTime = "0";
			}
			float userTime = Float.valueOf(userAverageTime);
			if("".equals(standard)){
				standard = "0";
			}
			float stan = Float.valueOf(standard);
			if(userTime > stan){
				String name = ja.optJSONObject(i).optString("name");
				list.add(name);
			}
		}
		return list;
	}
	/**
	 * Fields are assigned before setZTYSTime runs because that method reads them rather than
	 * taking arguments.
	 */
	private void setData(JSONObject data){

		String userTime = data.optString("userPredictGaokaoTime");
		String standardTime = data.optString("standard");
		if("".equals(userTime)){
			userTime = "0";
		}
		this.userPredictGaokaoTime = Integer.valueOf(userTime);

		if("".equals(standardTime)){
			standardTime = "0";
		}
		this.standard = Integer.valueOf(standardTime);
		//成绩预测用时
		tv_time.setText(setZTYSTime());
		int sub = Integer.valueOf(Constants.SUBJECTID);
		//显示科目
		String subjectName = "数学(理)";
		// Maps the subject id to a display name, leaving the initial label for any id not listed.
		switch(sub){
		case 27:
			subjectName = "数学";
			break;
		case 28:
			subjectName = "数学";
			break;
		case 30:
			subjectName = "化学";
			break;
		case 31:
			subjectName = "物理";
			break;
		}
		//高考预测时间比该科平均用时（5:10）多了6:21
		
		int result = standard - userPredictGaokaoTime;//平均2分，高考2分15
		tv_gk_time.setText(Html
				.fromHtml(userPredictGaokaoTime >= standard ? getString(R.string.ztys_desc_gt_info, subjectName, Common.Sec2MinSec(standard)) : getString(
						R.string.ztys_desc_lt_info, subjectName, Common.Sec2MinSec(standard), Common.Sec2MinSec(result))));
		JSONArray ja = data.optJSONArray("questionTypeTime");
		//点评内容
		if(comment(ja).size() > 0){
			List<String> list = comment(ja);
			StringBuffer content = new StringBuffer();
			StringBuffer part = new StringBuffer();
			for (int i = 0; i < list.size(); i++) {
				// Builds two joinings of the same names, e.g. ["A","B"] becomes "A,B" and "A和B",
				// for the two slots of ztys_comment.
				content.append(i == 0 ? "" : ",").append(list.get(i));
				part.append(i == 0 ? "" : "和").append(list.get(i));
			}
			tv_comment.setText(Html.fromHtml(getString(R.string.ztys_comment, content.toString(), part.toString())));
		}
		
		// The first header cell is left empty so the two labels sit above the standard and user
		// columns of the rows below.
		TableRow head = new TableRow(this);
		TextView t1 = new TextView(this);
		TextView t2 = new TextView(this);
		TextView t3 = new TextView(this);
		t2.setText(R.string.standard_exercise_time);
		t3.setText(R.string.your_exercise_time);
		t2.setTextColor(getResources().getColor(R.color.line_color));
		t3.setTextColor(getResources().getColor(R.color.orange));
		t2.setGravity(Gravity.CENTER);
		t3.setGravity(Gravity.CENTER);
		
		head.addView(t1);
		head.addView(t2);
		head.addView(t3);
		tl_ability_time_table.addView(head);
		
		// Each row shows the name, then the standard and user times; the floats are truncated by
		// the int cast, so 95.7 is shown as 95.
		for(int i = 0;i<ja.length();i++){
			TableRow row = new TableRow(this);
			TextView tv1 = new TextView(this);
			TextView tv2 = new TextView(this);
			TextView tv3 = new TextView(this);
			tv1.setGravity(Gravity.CENTER);
			tv2.setGravity(Gravity.LEFT);
			tv3.setGravity(Gravity.LEFT);
			// A missing key stops filling that row's text, but the row is still styled and added
			// with whatever cells were set.
			try {
				tv1.setText(ja.getJSONObject(i).getString("name"));
				String standard = ja.getJSONObject(i).getString("standard");
				if("".equals(standard)){
					standard = "0";
				}
				float sd = Float.parseFloat(standard);
				tv2.setText(Common.Sec2MinSec((int) sd));
				String userAverageTime =  ja.getJSONObject(i).getString("userAverageTime");
				if("".equals(userAverageTime)){
					userAverageTime = "0";
				}
				float aTime = Float.parseFloat(userAverageTime);
				tv3.setText(Common.Sec2MinSec((int) aTime));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			tv1.setTextColor(getResources().getColor(R.color.line_color));
			tv2.setTextColor(getResources().getColor(R.color.line_color));
			Drawable drawable1 = getResources().getDrawable(R.drawable.ability_time_other_icon);
			drawable1.setBounds(0, 0, drawable1.getIntrinsicWidth(), drawable1.getIntrinsicHeight());
			Drawable drawable2 = getResources().getDrawable(R.drawable.ability_time_me_icon);
			drawable2.setBounds(0, 0, drawable2.getIntrinsicWidth(), drawable2.getIntrinsicHeight());
			tv2.setCompoundDrawables(drawable1, null, null, null);
			tv3.setCompoundDrawables(drawable2, null, null, null);
			tv3.setTextColor(getResources().getColor(R.color.orange));
			int padding = (int)getResources().getDimension(R.dimen.content_padding);
			tv2.setCompoundDrawablePadding(padding);
			tv3.setCompoundDrawablePadding(padding);
			tv1.setPadding(padding, padding, padding, padding);
			tv2.setPadding(padding, padding, padding, padding);
			tv3.setPadding(padding, padding, padding, padding);
			row.addView(tv1);
			row.addView(tv2);
			row.addView(tv3);
			tl_ability_time_table.addView(row);
		}
	}
	
	/**
	 * Runs the request off the UI thread; the dialog is created in onPreExecute and dismissed in
	 * onPostExecute, both on the UI thread.
	 */
	class InitTask extends AsyncTask<Void, Integer, String>{
		AnimDialog dialog = null;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new AnimDialog(AbilityTimeActivity.this,R.style.Dialog);
			dialog.setCancelable(false);
			dialog.show();
			dialog.setDesc("努力加载中……");
		}

		@Override
		protected String doInBackground(Void... params) {
			// An absent token is sent as an empty string.
			String token = PreferenceUtils.getString(AbilityTimeActivity.this, "TOKEN", "");
			Map<String, String> map = new HashMap<String, String>();
			map.put("token", token);
			return HttpRequest.doGet(Constants.API_STANDARD_SPREAD_TIME + Constants.SUBJECTID, map);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Dismissed before parsing so a JSONException still closes the dialog; the error is
			// only printed and the screen stays unfilled.
			dialog.dismiss();
			try {
				JSONObject json = new JSONObject(result);
				JSONObject data = json.getJSONObject("data");
				setData(data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}

}
