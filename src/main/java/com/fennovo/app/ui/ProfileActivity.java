/*
 * Collects a nickname, an area and a two-state subject choice, checks them, and sends them with
 * the stored token through StudyInfoTask. The area comes back from ProfileChooseAreaActivity
 * through onActivityResult, which fills areaId and prvId. The subject is a flag flipped by tapping
 * imagesub. When the server reports success, the task saves the nickname and a completion marker
 * in preferences, sets the shared Constants subject fields, opens WmMainPageActivity and closes
 * this screen. Otherwise it shows the server's "data" text. The back key clears the stored token
 * and returns to LoginActivity.
 */
package com.fennovo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.fennovo.app.R;
import com.fennovo.app.YJFApp;
import com.fennovo.app.common.Constants;
import com.fennovo.app.http.HttpRequest;
import com.fennovo.app.listener.AutoClearHint;
import com.fennovo.app.ui.view.AnimDialog;
import com.fennovo.app.util.ActivityManager;
import com.fennovo.app.util.PreferenceUtils;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends OldBaseActivity implements View.OnClickListener {
	LinearLayout		ll_nick, ll_lastScore, ll_selectArea, ll_selectSubject;
	EditText			et_nick, et_lastScore;
	TextView			tv_selectArea, tv_selectSubject;
	ImageView			imagesub;
	Button				btn_ok;
	Context				con;
	/**
	 * These stay empty until onActivityResult receives result code 100, and btn_ok refuses to
	 * submit while areaId is still empty.
	 */
	String				areaId			= "";
	String				prvId			= "";
	String				subjectId		= "";
	/**
	 * true selects subject id "27" and false selects "28" at submit time; each tap on imagesub
	 * flips it and swaps the image to match.
	 */
	boolean				subflag			= true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		con = this;
		initView();
	}

	private void initView() {
		ll_nick = (LinearLayout) findViewById(R.id.ll_nick);
		et_nick = (EditText) findViewById(R.id.et_nick);
		ll_lastScore = (LinearLayout) findViewById(R.id.ll_last_score);
		et_lastScore = (EditText) findViewById(R.id.et_last_score);
		ll_selectArea = (LinearLayout) findViewById(R.id.ll_select_area);
		ll_selectSubject = (LinearLayout) findViewById(R.id.ll_select_subject);
		tv_selectArea = (TextView) findViewById(R.id.tv_select_area);
		tv_selectSubject = (TextView) findViewById(R.id.tv_select_subject);
		imagesub = (ImageView) findViewById(R.id.imagesub);
		btn_ok = (Button) findViewById(R.id.btn_ok);

		ll_nick.requestFocus();
		ll_nick.setOnClickListener(this);
		et_nick.setOnFocusChangeListener(new AutoClearHint());
		ll_selectArea.setOnClickListener(this);
		imagesub.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent it = null;
		switch (v.getId()) {
			case R.id.ll_nick:
				et_nick.requestFocus();
				break;
			case R.id.ll_last_score:
				et_lastScore.requestFocus();
				break;
			case R.id.ll_select_area:
				// Whatever result code the area chooser sets decides what onActivityResult does;
				// this request code 100 is never checked.
				it = new Intent(ProfileActivity.this, ProfileChooseAreaActivity.class);
				startActivityForResult(it, 100);
				overridePendingTransition(R.anim.trans_in_r2l, R.anim.trans_out_r2l);
				break;
			case R.id.imagesub:
				if (true == subflag) {
					subflag = false;
					imagesub.setImageResource(R.drawable.yjf_wenke);
				} else {
					subflag = true;
					imagesub.setImageResource(R.drawable.yjf_like);
				}
				break;
			case R.id.btn_ok:
				// The checks run in this order: nickname present, nickname length, area chosen;
				// the first one that fails stops the submit.
				String nick_name = et_nick.getText().toString();
				String last_score = et_lastScore.getText().toString();
				// One toast is reused for whichever message applies, and each failed check breaks
				// out of the switch so no request is sent.
				Toast toast = Toast.makeText(ProfileActivity.this, "", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				if ("".equals(nick_name)) {
					toast.setText(R.string.nickname_empty);
					toast.show();
					break;
				}
				// nickname length is measured in GBK bytes
				int nickNameLength = 0;
				// GBK encodes a Chinese character in two bytes and an ASCII character in one, so
				// "abc" gives 3 (too short), two Chinese characters give 4 (accepted) and six give
				// 12 (too long); the accepted range is 4 to 11 inclusive. If the encoding call
				// throws, the length stays 0 and the too-short message is shown.
				try {
					nickNameLength = nick_name.getBytes("GBK").length;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				if (nickNameLength < 4) {
					toast.setText(R.string.nickname_short);
					toast.show();
					break;
				} else if (nickNameLength > 11) {
					toast.setText(R.string.nickname_long);
					toast.show();
					break;
				}
				if ("".equals(areaId)) {
					toast.setText(R.string.area_empty);
					toast.show();
					break;
				}
				
				
				// Constants.SUBFLAG is written here, before the request runs, so it changes even
				// if the server later rejects the profile.
				if(true==subflag){
                	subjectId = "27";
                	Constants.SUBFLAG="理";
                }else{
                	subjectId = "28";
                	Constants.SUBFLAG="文";
                }
				
				
				// The token is read from preferences under "TOKEN" and defaults to an empty
				// string; prvId is whatever the area chooser returned.
				StudyInfoTask studyInfoTask = new StudyInfoTask(nick_name, last_score, areaId, subjectId, PreferenceUtils.getString(ProfileActivity.this, "TOKEN", ""), Constants.SUBFLAG,prvId);
				studyInfoTask.execute();
				break;

			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on the result code, not the request code: 100 carries "id", "prvid" and "name"
		// from the area chooser, while 101 only updates the subject label.
		if (100 == resultCode) {
			areaId = data.getExtras().getString("id");
			prvId = data.getExtras().getString("prvid");
			String areaName = data.getExtras().getString("name");
			tv_selectArea.setText(areaName);
		} else if (101 == resultCode) {
			String subjectName = data.getExtras().getString("name");
			tv_selectSubject.setText(subjectName);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Clears the saved token before closing, so the login screen opened here starts
			// without a session; YJFApp.am is created lazily if it is still null.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (YJFApp.am == null)
					YJFApp.am = ActivityManager.getActivityManager();
				Intent it = new Intent(ProfileActivity.this, LoginActivity.class);
				startActivity(it);
				PreferenceUtils.putString(ProfileActivity.this, "TOKEN", "");
				YJFApp.am.exitActivity(ProfileActivity.this);
			}
			return false;
		}

	/**
	 * 保存用户个人资料
	 */
	private class StudyInfoTask extends AsyncTask<Void, Integer, String> {
		/**
		 * Values are captured in the constructor so the background thread works on a fixed
		 * snapshot, not on live views.
		 */
		String	nickName, area, subject, token, province_id;
		/**
		 * The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
		 */
		AnimDialog dialog = null;
		String	subject_flag;
		public StudyInfoTask(String nickName, String score, String area, String subject, String token,String subject_flag,String prvid) {
			this.nickName = nickName;
			this.area = area;
			this.subject = subject;
			this.subject_flag = subject_flag;
			this.token = token;
			this.province_id = prvid;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new AnimDialog(ProfileActivity.this, R.style.Dialog);
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Constants.ID is read on the background thread when the request is built, not when
			// the task is created.
			Map<String, String> map = new HashMap<String, String>();
			map.put("nickName", nickName);
			map.put("city_id", area);
			map.put("province_id",province_id);
			map.put("subject", subject);
			map.put("id", Constants.ID);
			map.put("subject_flag", subject_flag);
			map.put("token", token);
			return HttpRequest.doPost(Constants.API_STUDY_INFO, map);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Dismissed before parsing so the dialog goes away even when the body is not valid
			// JSON.
			dialog.dismiss();
			try {
				// A body that is not a JSON object throws JSONException, which is only logged, so
				// the user stays on this screen with no message.
				JSONObject jo = new JSONObject(result);

				// The status returned by HttpRequest.popoutOnlineError decides the outcome; only
				// 200 counts as success.
				int status = HttpRequest.popoutOnlineError(ProfileActivity.this, jo);
				String data = jo.optString("data");
				if (status == HttpURLConnection.HTTP_OK) {// 注册成功
					PreferenceUtils.putString(ProfileActivity.this, "NICK_NAME", nickName);
					PreferenceUtils.putString(ProfileActivity.this, "USERINFO_IS_FULL", "1");
					
					PreferenceUtils.putString(con, "SUBJECT_FLAG", subject_flag);
					//跳转到首页
					Intent intent = new Intent(ProfileActivity.this, WmMainPageActivity.class);
					startActivity(intent);
					
					// Maps the flag back to the shared constants: "文" gives subject id "28", any
					// other non-empty flag gives "27", and a null or empty flag falls back to "理"
					// with "27".
					if(null!=subject_flag&&!subject_flag.equals("")){
						Constants.SUBFLAG = subject_flag;
						if(Constants.SUBFLAG.equals("文")){
							Constants.SUBJECTID = "28";
						}else{
							Constants.SUBJECTID = "27";
						}
					}else{
						Constants.SUBFLAG = "理";
						Constants.SUBJECTID = "27";
					}
					
					YJFApp.am.exitActivity(ProfileActivity.this);
				} else {
					// The failure message shown is the response's "data" field, or an empty string
					// if that field is absent.
					Toast.makeText(ProfileActivity.this, data, Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		
	}
	@Override
	protected void onResume() {
		super.onResume();		
		// Every time the screen resumes, an analytics event "zhuce" is logged with one fixed
		// key/value pair.
		Map<String, String> params = new HashMap<String, String>();
		params.put("zhucejieshu", "jieshu");
		MobclickAgent.onEvent(ProfileActivity.this, "zhuce",params);		
	}
	
}
