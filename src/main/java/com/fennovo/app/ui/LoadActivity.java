/*
 * Shows a splash screen whose layout fades in over two seconds, then sends the user on based on
 * the stored version code and login state: a newer install goes to the guide, a stored token goes
 * to the profile or main page, and anything else goes to login. onCreate also uploads saved crash
 * dumps when a network is available and builds a main-thread Handler. getWelPage downloads
 * replacement splash images on a worker thread and posts message 1 or 2 to that Handler, which
 * swaps the images and replays the fade. The bitmap fields are written by the worker and read by
 * the Handler.
 */
package com.fennovo.app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.fennovo.app.R;
import com.fennovo.app.YJFApp;
import com.fennovo.app.common.Common;
import com.fennovo.app.common.Constants;
import com.fennovo.app.task.ReportCrashTask;
import com.fennovo.app.util.PreferenceUtils;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 加载页，动画结束后跳转到相应页面
 * 
 */
@SuppressLint({ "HandlerLeak", "NewApi" })
public class LoadActivity extends OldBaseActivity implements
		Animation.AnimationListener {

	private RelativeLayout imageview_load;
	private ImageView loading_logo,loading_text,loading_url;
	// Filled by RecomAdThread on the worker thread; the Handler reads them only when message 1
	// arrives.
	private Bitmap logobp = null, textbp=null,pagebp=null,urlbp=null;
	// Wraps pagebp so it can be set as the layout background in message 1.
	private Drawable loadbackground = null;
    private Handler handler;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_load);
		MobclickAgent.openActivityDurationTrack(false);

		// Crash dumps are only handed to upload tasks while connected; otherwise this launch
		// leaves them alone.
		if (Common.isNetworkConnected(this)) {
			pushAllCrashReport();
		}
		imageview_load = (RelativeLayout) findViewById(R.id.imageview_load);
		loading_logo =  (ImageView) findViewById(R.id.loading_logo);
	    loading_text = (ImageView) findViewById(R.id.loading_text);
	    loading_url = (ImageView) findViewById(R.id.loading_url);
	    
		Constants.getMacAddress(this);
		// Alpha goes from 0.1 to 1 over 2000 ms, and the activity is the listener, so the end of
		// this fade calls onAnimationEnd and navigates away; each replay started by the Handler
		// ends the same way.
		final Animation anim = new AlphaAnimation(0.1f, 1f);
		anim.setDuration(2000);
		anim.setAnimationListener(this);
		imageview_load.startAnimation(anim);
		
		// Created on the main thread, so handleMessage runs there and may touch the views. handler
		// is only set here, so getWelPage must not run before onCreate. Message 1 shows the
		// downloaded images and message 2 the bundled drawables; both replay the fade.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					imageview_load.setBackground(loadbackground);
					loading_logo.setImageBitmap(logobp);
					loading_text.setImageBitmap(textbp);
					loading_url.setImageBitmap(urlbp);
					imageview_load.startAnimation(anim);
					break;
				case 2:
					imageview_load.setBackgroundResource(R.drawable.loading_page);
					loading_logo.setImageResource(R.drawable.loading_logo);
					loading_text.setImageResource(R.drawable.loading_text);
					loading_url.setImageResource(R.drawable.loading_url);
					imageview_load.startAnimation(anim);
					break;
				}
			}
		};
	}
    
	/**
	 * 开启启动页线程
	 */
	public void getWelPage(){
		// A one-thread pool runs the single download; calling shutdown right after execute still
		// lets the queued task finish, then lets the thread end.
		ExecutorService pool = Executors.newFixedThreadPool(1);
		pool.execute(new RecomAdThread());
		pool.shutdown();
	}
	
	/**
	 * 获取启动页图片并显示
	 * 
	 */
	class RecomAdThread extends Thread {
		 /**
		  * Each image URL is API_HOST plus WEL_URL plus a fixed file name, built when the object
		  * is created.
		  */
		 String logo = Constants.API_HOST+Constants.WEL_URL+"loading_logo.png";
		 String text = Constants.API_HOST+Constants.WEL_URL+"loading_text.png";
		 String page = Constants.API_HOST+Constants.WEL_URL+"loading_page.jpg";
		 String url = Constants.API_HOST+Constants.WEL_URL+"loading_url.png";
		public RecomAdThread() {
			;
		}

		@Override
		public void run() {
			Looper.prepare();
			try {
				logobp = Constants.getBits(logo);
				textbp = Constants.getBits(text);
				pagebp = Constants.getBits(page);
				urlbp = Constants.getBits(url);
				loadbackground = new BitmapDrawable(getResources(), pagebp);
				
				// If the logo, text or url image is null, the bundled drawables are shown (message
				// 2), and any exception also sends message 2, so the Handler always receives
				// exactly one of the two messages.
				if(logobp != null && textbp !=null && loadbackground != null && urlbp !=null){
					handler.sendEmptyMessage(1);
				}else{
					handler.sendEmptyMessage(2);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(2);
				e.printStackTrace();
			}
		}
	};


	private void pushAllCrashReport() {
		// getDir names an app-private directory and creates it when absent, so on a fresh install
		// the loop finds no files.
		File dir = getDir("exception", MODE_PRIVATE);
		if (dir.exists() && dir.isDirectory()) {
			for (File dump : dir.listFiles()) {
				// Each dump file gets its own ReportCrashTask, given the platform tag "android"
				// and the current version name.
				new ReportCrashTask(this, dump).execute("android", Common.getVersionName(this));
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 获取软件版本号
	 * 
	 * @return
	 * @throws PackageManager.NameNotFoundException
	 */
	private int getVersionCode() throws PackageManager.NameNotFoundException {
		PackageManager packageManager = this.getPackageManager();
		PackageInfo packageInfo;
		// Flags 0 ask for basic package info; the versionCode returned is the integer that
		// onAnimationEnd compares with the stored one, and NameNotFoundException goes up to the
		// caller.
		packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
		return packageInfo.versionCode;
	}

	/**
	 * 设备信息
	 * 
	 * @param context
	 * @return
	 */
	public static String getDeviceInfo(Context context) {
		try {
			org.json.JSONObject json = new org.json.JSONObject();
			android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String device_id = tm.getDeviceId();

			WifiManager wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			// device_id falls back from the telephony device ID to this Wi-Fi MAC, then to
			// Settings.Secure.ANDROID_ID when both are empty; the method returns JSON with "mac"
			// and "device_id", or null if any step throws.
			String mac = wifi.getConnectionInfo().getMacAddress();
			json.put("mac", mac);
			if (TextUtils.isEmpty(device_id)) {
				device_id = mac;
			}
			if (TextUtils.isEmpty(device_id)) {
				device_id = android.provider.Settings.Secure.getString(context
						.getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);
			}
			json.put("device_id", device_id);
			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The "VERSION_NAME" key holds the version code as an int, and 0 is read when nothing is
		// stored yet. Example: stored 0 and installed code 5 gives 5 > 0, so 5 is saved and
		// GuideActivity opens; on the next launch 5 == 5 and the login checks run.
		int Preference_version = PreferenceUtils.getInt(LoadActivity.this,
				"VERSION_NAME", 0);// 得到保存的版本号
		try {
			int curVersionCode = getVersionCode();
			if (curVersionCode == Preference_version) {// 如果版本号一致，判断用户是否是首次登陆
				String token = PreferenceUtils.getString(LoadActivity.this,
						"TOKEN", "");
				String subject_flag = PreferenceUtils.getString(
						LoadActivity.this, "SUBJECT_FLAG", "");
				// A non-empty TOKEN marks an earlier login; the nickname and user ID are copied
				// from preferences into Constants before the next page opens.
				if (!"".equals(token) && !token.isEmpty()) {
					// 如果有token，用户不是首次登陆，跳过登录界面（并且从sharedPrefrence里得到用户信息）
					Constants.NICKNAME = PreferenceUtils.getString(
							LoadActivity.this, "NICK_NAME", "");
					Constants.ID = PreferenceUtils.getString(
							LoadActivity.this, "USER_ID", "");
					String userInfoIsFull = PreferenceUtils.getString(
							LoadActivity.this, "USERINFO_IS_FULL", "0");
					// "0" is also the default, so a missing USERINFO_IS_FULL value sends the user
					// to ProfileActivity.
					if ("0".equals(userInfoIsFull)) {//判断用户信息是否完整
						startActivity(new Intent(LoadActivity.this,
								ProfileActivity.class));
					} else {
						// Flag "文" gives SUBJECTID "28"; any other non-empty flag gives "27" and
						// is stored as "理"; a missing flag sets "理" and "27" in Constants and
						// stores "理". Example: a stored "x" keeps SUBFLAG "x" for this run, but
						// the next launch reads "理".
						if (subject_flag != null && !subject_flag.equals("")) {
							Constants.SUBFLAG = subject_flag;
							if (Constants.SUBFLAG.equals("文")) {
								Constants.SUBJECTID = "28";
							} else {
								Constants.SUBJECTID = "27";
								if (!Constants.SUBFLAG.equals("理")) {
									PreferenceUtils.putString(
											LoadActivity.this,
											"SUBJECT_FLAG", "理");
								}
							}
						} else {
							Constants.SUBFLAG = "理";
							Constants.SUBJECTID = "27";
							PreferenceUtils.putString(LoadActivity.this,
									"SUBJECT_FLAG", "理");
						}
						startActivity(new Intent(LoadActivity.this,
								WmMainPageActivity.class));
					}
				} else {
					// 没有token，用户从未登陆过，显示登录界面
					startActivity(new Intent(LoadActivity.this,
							LoginActivity.class));
				}
			}else if (curVersionCode > Preference_version) {
	        	PreferenceUtils.putInt(LoadActivity.this, "VERSION_NAME", curVersionCode);
	        	startActivity(new Intent(LoadActivity.this, GuideActivity.class));
	        }
			// Runs after every branch that obtained a version code, closing the splash screen
			// through the app's activity manager.
			YJFApp.am.exitActivity(this);
		} catch (PackageManager.NameNotFoundException e) {
			// If the version code cannot be read, no page is started and the splash screen stays
			// open.
			e.printStackTrace();
		}

	}
	 

}
