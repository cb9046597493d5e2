/*
 * Shows details of one knowledge point: its name, target progress, sub-points, must-read text and
 * a per-year table. getData reads the point id and target score from the launching intent, shows a
 * loading dialog and fetches the details on a plain thread, handing the JSON to mHandler as
 * message 1, which dismisses the dialog and builds the views on the main thread. A two-tap guide
 * overlay (relative4) takes the place of linear2 until its second tap stores the ZSDJS flag, and
 * the exercise button opens QuestionActivity for the same point and closes this screen.
 */
package com.fennovo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fennovo.app.R;
import com.fennovo.app.YJFApp;
import com.fennovo.app.common.Common;
import com.fennovo.app.common.Constants;
import com.fennovo.app.handler.CustomHandler;
import com.fennovo.app.http.HttpRequest;
import com.fennovo.app.ui.view.AnimDialog;
import com.fennovo.app.util.PreferenceUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 知识点详情列表页面
 * 
 */
public class KeyPointInfoActivity extends BaseActivity implements View.OnClickListener {
	private TableLayout tl_kps_yearinfo;
	private TextView tv_kp_name, tv_kp_desc, tv_instruction, tv_pointlist;
	private Button btn_back, btn_exercise;
	
	/**
	 * Point id from the "keypoint_id" extra; appended to the info URL and passed on to
	 * QuestionActivity.
	 */
	private String intentKPId;
	/**
	 * From the "target_score" extra, 0 when absent; sent as the targetScore query parameter.
	 */
	private int intentTargetScore;
	ScrollView scrollydc;
	ImageView ydc_xxzx;
	Button btn_wzdl;
	RelativeLayout relative4;
	LinearLayout linear2;
	
	AnimDialog dialog = null;
	/**
	 * Assigned at the end of onCreate and used for the ZSDJS preference reads and writes.
	 */
	Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_key_point_info);
		findView();
		getData();
		context=this;
	}
	
	/**
	 * Shows the guide overlay and hides linear2 while ZSDJS still holds its default "0"; the
	 * second guide tap in onClick stores "1".
	 */
	private void showLead() {

		//学习与训练   显示引导  只显示一次
		
		if(PreferenceUtils.getString(context, "ZSDJS", "0").equals("0"))
		{
			relative4.setVisibility(View.VISIBLE);
			linear2.setVisibility(View.GONE);
		}
	}
	
	private void findView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		tv_kp_name = (TextView) findViewById(R.id.tv_kp_name);
		tv_kp_desc = (TextView) findViewById(R.id.tv_kp_desc);
		tv_instruction = (TextView) findViewById(R.id.tv_instruction);
		tv_pointlist = (TextView) findViewById(R.id.tv_pointlist);
		tl_kps_yearinfo = (TableLayout) findViewById(R.id.tl_kps_yearinfo);
		btn_exercise = (Button) findViewById(R.id.btn_exercise);
		scrollydc=(ScrollView) findViewById(R.id.scrollydc);
		ydc_xxzx=(ImageView) findViewById(R.id.ydc_xxzx);
		btn_wzdl=(Button) findViewById(R.id.btn_wzdl);
		relative4=(RelativeLayout) findViewById(R.id.relative4);
		linear2=(LinearLayout) findViewById(R.id.linear2);
		
		btn_wzdl.setOnClickListener(this);
		btn_exercise.setOnClickListener(this);
		btn_back.setOnClickListener(this);
	}

	/**
	 * Counts taps on the guide button: 0 runs the first step, 1 the second; later taps only
	 * increment it.
	 */
	int guideTapCount=0;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			YJFApp.am.exitActivity(this);
			break;
		case R.id.btn_wzdl:
			
			// First tap: swaps to the second guide image, pins the button to top center and
			// scrolls so the guide image's bottom edge is the scroll position.
			if(guideTapCount==0)
			{
				ydc_xxzx.setImageResource(R.drawable.ydc_xxzxlbzsdjs1);
				btn_wzdl.setBackgroundResource(R.drawable.ydc_btn_wzdl);
				RelativeLayout.LayoutParams rl=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
				rl.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
				rl.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
				int screenHeight=Constants.getScreenHeight(this);
				// Top margin chosen by screen height in px: 1920 gives 550, 800 or less gives 350,
				// and anything from 801 to 1080 (e.g. 1024) gives 450.
				if(1080<screenHeight)
				{
				rl.topMargin=550;
				}
				else if(screenHeight<=800)
				{
					rl.topMargin=350;
				}
				else{
				rl.topMargin=450;
				}
				btn_wzdl.setLayoutParams(rl);
				int guideBottom=ydc_xxzx.getBottom();
				int guideHeight=ydc_xxzx.getHeight();
				scrollydc.scrollTo(0, guideBottom);
				
			}
			// Reached on the second tap, since the count was incremented after the first; hides
			// the guide, reveals the content and records ZSDJS as "1".
			if(guideTapCount==1)
			{
				relative4.setVisibility(View.GONE);
				linear2.setVisibility(View.VISIBLE);
				PreferenceUtils.putString(context, "ZSDJS", "1");
			}
			guideTapCount++;
			
			break;
		case R.id.btn_exercise:
			Intent intent = new Intent(this, QuestionActivity.class);
			intent.putExtra("keypoint_id", intentKPId);
			startActivity(intent);
			YJFApp.am.exitActivity(this);
			break;
		}
	}

	public void getData() {
		Intent intent = getIntent();
		intentKPId = intent.getStringExtra("keypoint_id");
		intentTargetScore = intent.getIntExtra("target_score", 0);

		dialog = new AnimDialog(KeyPointInfoActivity.this, R.style.Dialog);
		dialog.setCancelable(false);
		dialog.show();

		// The request runs off the main thread; its result goes through mHandler because views may
		// only be changed on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("targetScore", String.valueOf(intentTargetScore));
				map.put("token", PreferenceUtils.getString(KeyPointInfoActivity.this, "TOKEN", ""));
				String json = HttpRequest.doGet(Constants.API_KEY_POINT_INFO + intentKPId, map);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = json;
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Only message 1 is handled, but the dialog is dismissed for any message before parsing.
	 */
	private CustomHandler<KeyPointInfoActivity> mHandler = new CustomHandler<KeyPointInfoActivity>(this) {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			dialog.dismiss();
			switch (msg.what) {
			case 1:
				String json = (String) msg.obj;
				try {
					JSONObject jo = new JSONObject(json);
					JSONObject dataJO = jo.getJSONObject("data");
					tv_kp_name.setText(dataJO.optString("keyPointName"));
					tv_kp_desc.setText(getString(R.string.target_request, dataJO.optInt("targetScore"),
							(dataJO.optDouble("keyPointTargetStatus") * 100)));
					JSONArray descs = dataJO.optJSONArray("childrenKeyPoints");
					StringBuffer desc = new StringBuffer();
					// For ["A","B","C"] this builds "包含<b>A</b>、<b>B</b>、<b>C</b>等内容。", shown bold
					// through Html.fromHtml; with no children the instruction text is set empty.
					if (descs != null && descs.length() > 0) {
						desc.append("包含");
						for (int i = 0; i < descs.length(); i++) {
							desc.append("<b>" + descs.optString(i) + "</b>");
							if (i != descs.length() - 1) {
								desc.append("、");
							}
						}
						desc.append("等内容。");
					}
					tv_instruction.setText(Html.fromHtml(desc.toString()));
					tv_pointlist.setText(Html.fromHtml(dataJO.optString("mustLook")));
					// getJSONArray and getJSONObject(0) throw when the year list is missing or
					// empty, which skips the whole table; the texts set above keep their values
					// since the exception is only logged.
					JSONArray ja = dataJO.getJSONArray("keyPointsYearInfo");
					JSONObject headJO = ja.getJSONObject(0);
					JSONArray headYears = headJO.getJSONArray("years");
					TableRow headYear = new TableRow(KeyPointInfoActivity.this);
					// Starting at -1 adds one blank leading cell above the name column, so the
					// header has years.length + 1 cells and lines up with each row's name cell
					// plus its percent cells.
					for (int j = -1; j < headYears.length(); j++) {
						LinearLayout ll = new LinearLayout(KeyPointInfoActivity.this);
						ll.setLayoutParams(new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT));
						ll.setOrientation(LinearLayout.VERTICAL);
						ll.setPadding(
								0,
								(int) (getResources().getDimension(R.dimen.content_padding_top_or_bottom)),
								0,
								(int) (getResources().getDimension(R.dimen.content_padding_top_or_bottom))
										);
						TextView year = new TextView(KeyPointInfoActivity.this);
						year.setTextColor(getResources().getColor(R.color.keypoint_info_font_color));
						year.setGravity(Gravity.CENTER_HORIZONTAL);
						FrameLayout fl = new FrameLayout(KeyPointInfoActivity.this);
						fl.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT));
						FrameLayout.LayoutParams flParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
								Common.dp2px(KeyPointInfoActivity.this, 3));
						flParams.gravity = Gravity.CENTER_VERTICAL;
						ImageView yearImage = new ImageView(KeyPointInfoActivity.this);
						yearImage.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT));
						if (j == -1) {
							year.setText("");
						} else {
							year.setText(headYears.optJSONObject(j).optString("year"));
							yearImage.setImageResource(R.drawable.about_test_time_icon);
						}
						ll.addView(year);
						ll.addView(fl);

						headYear.addView(ll);
					}

					// The header goes in first; then every element of keyPointsYearInfo, including
					// the first one whose years built the header, becomes its own row.
					tl_kps_yearinfo.addView(headYear);
					for (int i = 0; i < ja.length(); i++) {
						JSONObject kpJO = ja.getJSONObject(i);
						TableRow row = new TableRow(KeyPointInfoActivity.this);
						TableLayout.LayoutParams rowlp = new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);
						// 3px top and bottom margins on white rows leave gaps between the rows.
						rowlp.setMargins(0, 3, 0, 3);
						row.setLayoutParams(rowlp);
						row.setBackgroundColor(Color.WHITE);
						TextView kpname = new TextView(KeyPointInfoActivity.this);
						kpname.setText(kpJO.getString("name"));
						kpname.setTextColor(getResources().getColor(R.color.black));
						kpname.setMaxEms(8);
						// Caps the name cell at four 12sp widths, wrapping to at most two lines.
						kpname.setMaxWidth((int) Common.sp2px(KeyPointInfoActivity.this, 12) * 4);
						kpname.setMaxLines(2);
						kpname.setGravity(Gravity.CENTER);
						kpname.setPadding(12, 0, 0, 0);
						row.addView(kpname);

						JSONArray years = kpJO.getJSONArray("years");
						// Cells follow the order of this item's years array, so they line up with
						// the header only when every item lists the same years in the same order.
						for (int j = 0; j < years.length(); j++) {
							TextView year = new TextView(KeyPointInfoActivity.this);
							year.setText(years.optJSONObject(j).optString("percent"));
							TableRow.LayoutParams lp = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,
									LayoutParams.MATCH_PARENT);
							lp.gravity = Gravity.CENTER;
							year.setLayoutParams(lp);
							year.setTextColor(getResources().getColor(R.color.orange));
							year.setGravity(Gravity.CENTER);
							row.addView(year);
						}
						tl_kps_yearinfo.addView(row);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		};
	};
	
}
