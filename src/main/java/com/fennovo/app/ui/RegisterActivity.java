/*
 * Registers a new account with a phone number, password and SMS verification code, then signs the
 * user in. A tap on the code button checks the number and runs MesAsyncTask. On success that task
 * stores the server's session id in Constants.SESSIONID and starts CountdownRunnable, which
 * decrements time on a pool thread and messages the handler so the button is updated on the UI
 * thread. A tap on register checks all three fields and calls regAccount, which posts them with
 * that session id and, on a 200 result, hands the same credentials to LoginAsyncTask. Requesting a
 * code first is what puts the session id from that SMS request into the registration post.
 */
package com.fennovo.app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;
import com.fennovo.app.R;
import com.fennovo.app.YJFApp;
import com.fennovo.app.common.Constants;
import com.fennovo.app.http.HttpRequest;
import com.fennovo.app.task.LoginAsyncTask;
import com.fennovo.app.ui.view.AnimDialog;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面
 *
 */
@SuppressLint("HandlerLeak")
public class RegisterActivity extends OldBaseActivity implements View.OnClickListener {

	/**
	 * Countdown seconds for the verification-code button. It is shared by CountdownRunnable, which
	 * decrements it, and the handler, which shows it and resets it to 60.
	 */
	private Button btn_back,btn_register,btn_getyzm;
	private EditText et_reg_email,et_reg_pass,et_reg_yzm;// 手机号、密码、验证码
	AnimDialog pd;
	private Handler handler;
	Context context;
	private int time = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);
		context=getApplicationContext();
		findView();
		// Created on the UI thread without a Looper argument, so it binds to the main looper and
		// handleMessage runs there; CountdownRunnable relies on this to update the button from its
		// worker thread.
		handler = new Handler() {
             @Override
             public void handleMessage(Message msg) {
                 switch (msg.what) {
                 // Sent once per second during the countdown: keeps the button disabled and shows
                 // the remaining seconds, e.g. 59 after the first tick.
                 case 1:
                	btn_getyzm.setEnabled(false);
                 	btn_getyzm.setText(String.valueOf(time));
                     break;
                 // Sent when the countdown reaches zero: re-enables the button and restores time
                 // to 60, so the next request counts down from the start again.
                 case 2:
                 	btn_getyzm.setEnabled(true);
                 	btn_getyzm.setText("获取");
                 	time = 60;
                     break;
                 }
             }
         };
	}

	private void findView() {
		btn_back=(Button) findViewById(R.id.btn_back);
		et_reg_email = (EditText) findViewById(R.id.et_reg_email);
		et_reg_pass=(EditText) findViewById(R.id.et_reg_pass);
		et_reg_yzm=(EditText) findViewById(R.id.et_reg_yzm);
		btn_register=(Button) findViewById(R.id.btn_reg);
		btn_getyzm=(Button) findViewById(R.id.btn_getyzm);
		btn_back.setOnClickListener(this);
		btn_register.setOnClickListener(this);
		btn_getyzm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			YJFApp.am.exitActivity(this);
			break;
		case R.id.btn_getyzm:
			String tel = et_reg_email.getText().toString();
			// Emptiness is checked before trimming, so a number made only of spaces passes here
			// and is rejected by the pattern below instead.
			if ("".equals(tel)) {
				makeToast("请输入手机号");
			} else {
				tel=tel.trim();
				// Accepts 11 digits beginning with 13 and any digit, 15 and any digit except 4, or
				// 18 and one of the listed digits; e.g. 13812345678 matches as 13, 8, then
				// 12345678.
				if(tel.matches("^((13[0-9])|(15[^4,\\D])|(18[0,3-9]))\\d{8}$")){
					MesAsyncTask mesTask=new MesAsyncTask();
					mesTask.execute();
				}else{
					makeToast("您输入的手机号不正确");
				}
			}
			break;
		case R.id.btn_reg:
			String email = et_reg_email.getText().toString();
			String pass = et_reg_pass.getText().toString();
			String yzm=et_reg_yzm.getText().toString();
			if(pass!=null&&pass.equals("")){
				pass=pass.trim();
			}
			if(yzm!=null&&yzm.equals("")){
				yzm=yzm.trim();
			}
			// Each check shows one message and leaves the switch with break, so only the first
			// failing field is reported and regAccount runs only when all of them pass.
			if ("".equals(email)) {
				makeToast("请输入手机号");
				break;
			}
			email=email.trim();
			// Same pattern as for the code request, applied to the trimmed number, which is also
			// the value that gets posted.
			if(!email.matches("^((13[0-9])|(15[^4,\\D])|(18[0,3-9]))\\d{8}$")){
				makeToast("您输入的手机号不正确");
				break;
			}
			if ("".equals(pass)) {
				Toast.makeText(context, R.string.password_error, Toast.LENGTH_SHORT).show();
				makeToast("请输入密码");
				break;
			}
			// Length is counted in chars: 5 is rejected, 6 through 20 are accepted, 21 is
			// rejected.
			if(pass.length()<6||pass.length()>20){
				makeToast("密码长度应在6~20位之间");
				break;
			}
			if (yzm == null || "".equals(yzm)) {
				makeToast("请输入验证码");
				break;
			}
			regAccount(email,pass,yzm);
			break;
		default:
			break;
		}
	}

	private void regAccount(final String email, final String pass,final String yzm) {
		
		// The values passed to execute arrive in doInBackground as arg0 in the order email,
		// password, code.
		new AsyncTask<String, Integer, String>() {
	        @Override    
	        protected void onPreExecute() {    
	            super.onPreExecute();
	            // The progress dialog is kept in the pd field so onPostExecute can dismiss it.
	            pd=new AnimDialog(RegisterActivity.this);
	            pd.show();
	        }    
		    @Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					pd.dismiss();
					JSONObject jo = new JSONObject(result);
					// The status comes from HttpRequest.popoutOnlineError; 200 means success, 2, 3
					// and 4 map to the specific messages below, and any other value shows a
					// generic failure.
					int code = HttpRequest.popoutOnlineError(getApplicationContext(), jo);
					if (HttpURLConnection.HTTP_OK == code) {
						LoginAsyncTask loginAsyncTask = new LoginAsyncTask(
								RegisterActivity.this, email, pass);
						// Login runs on a new two-thread pool rather than the default AsyncTask
						// executor.
						loginAsyncTask.executeOnExecutor(Executors
								.newFixedThreadPool(2));
					} else {
						if(code==2){
							makeToast("信息输入不全");
						}else if(code==3){
							makeToast("验证码不正确");
						}
						else if(code==4){
							makeToast("手机号已存在");
						}
						else{
							makeToast("注册失败");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			protected String doInBackground(String... arg0) {
				StatService.onEvent(context, "zhuce", "zhucezhong", 1);
				Map<String, String> map = new HashMap<String, String>();
				map.put("tel", arg0[0]);
				map.put("password", arg0[1]);
				map.put("code", arg0[2]);
				// SESSIONID is the value MesAsyncTask stores after a successful code request.
				map.put("phoneCode", Constants.MAC);
				map.put("sessionId", Constants.SESSIONID);
				return HttpRequest.doPost(Constants.API_REGISTER, map);
			}
		}.execute(email, pass,yzm);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume records the registration-start event with both analytics services.
		Map<String, String> map = new HashMap<String, String>();
		map.put("kaishizhuce", "kaishi");
		MobclickAgent.onEvent(this,"zhuce",map);
		StatService.onEvent(this, "zhuce", "kuaisuzhuce", 1);
	}

	/**
	 * Requests an SMS code for the number in the phone field; the field is read on the worker
	 * thread when the task runs, untrimmed.
	 */
	class MesAsyncTask extends AsyncTask<Integer, Integer, String> {
		@Override    
	    protected void onPreExecute() {    
	        super.onPreExecute();
	    }
	    @Override
		protected String doInBackground(Integer... params) {
	    	Map<String, String> map = new HashMap<String, String>();
			map.put("phone", et_reg_email.getText().toString());
			map.put("phoneCode", Constants.MAC);
			return HttpRequest.doPost(Constants.API_GETYZM, map);
	    }
	    
	    @Override    
	    protected void onPostExecute(String result) {    
	        super.onPostExecute(result);    
	        // A null or empty response is ignored with no message and the button is left
	        // unchanged.
	        if(result!=null&&!"".equals(result)){
	        	try {
					JSONObject jo=new JSONObject(result);
					int code = HttpRequest.popoutOnlineError(context, jo);
					if(code==HttpURLConnection.HTTP_OK){
						// Only on success is the session id from the data object saved globally,
						// where regAccount later picks it up.
						JSONObject jsd=jo.optJSONObject("data");
						String sessionId=jsd.getString("sessionId");
						Constants.SESSIONID=sessionId;
						makeToast("短信已发出请耐心等待");
						// A one-thread pool runs the countdown; shutdown only refuses new
						// submissions, so the queued countdown still runs to the end.
						ExecutorService pool = Executors.newFixedThreadPool(1);
						pool.execute(new Thread(new CountdownRunnable()));
						pool.shutdown();
					}else{
						makeToast("验证码发送失败请从新获取");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
	        }
	    }
	}
	
	public class CountdownRunnable implements Runnable {  
		  
	    @Override  
	    public void run() {  
	        Looper.prepare();  // 初始化Looper
	        
	        // Time is decremented before the one-second sleep, so starting at 60 the loop runs 60
	        // times and sends message 1 showing 59 down to 0, then message 2 once.
	        while (time > 0) {  
	            try {  
	            	time--;  
	                Thread.sleep(1000);  
	                handler.sendEmptyMessage(1);  
	            } catch (InterruptedException e) {  
	                e.printStackTrace(); 
	            }
	        }  
	        handler.sendEmptyMessage(2);  
	    }  
	}
}
