/*
 * Holds the app's global configuration and run state in static fields: the server host and every
 * endpoint built from it, the current user, subject and page, the offline practice state, and a
 * few device helpers. The static block calls setApiHost when the class loads, so the endpoint
 * fields are set before any other code can read them. The run-state fields are plain mutable
 * statics shared by every screen, with no synchronization.
 */
package com.fennovo.app.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.fennovo.app.bean.WmOfflineBean;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * 全局常量与运行状态：服务器地址、接口地址和当前用户、科目等
 */
public class Constants {

	/** 服务器地址，唯一的设置；各接口地址都由它生成（见 setApiHost） */
	public static String API_HOST;
	/** 应用内广播的权限（签名级）：只收发本应用的广播 */
	public static final String BROADCAST_PERMISSION = "com.fennovo.app.permission.BROADCAST";
	/** 启动页图片目录 */
	public static String WEL_URL = "/static/welcome/";

	/**
	 * These fields have no initializers, so the values setApiHost writes during static
	 * initialization are not overwritten by later declarations.
	 */
	public static String API_LOGIN, API_REGISTER, API_GETYZM, API_RESET_PASS, API_FORGETPWD,
			API_UPDATE_PASS, API_SMS_VERIFY, API_SNS_BINDING, API_SNS_LOGIN, API_SNS_BINDING_VALIDATE,
			API_STUDY_INFO, API_STUDY_INFO_AREA, API_STUDY_INFO_SUBJECT, API_USERINFO, API_ISBIND,
			API_LOGIN_LOG, API_BUG_REPORT, API_FEEDBACK, API_NEWS, API_HAVENEWS, API_GETJF;
	public static String API_TARGET_LIST, API_ADD_KEY_POINT, API_KET_POINT_LIST, API_KEY_POINT_INFO,
			API_STUDY_CENTER_TARGET_INFO, API_PERSONAL_ABILITY, API_STANDARD_SPREAD_TIME,
			API_SUBJECTS_AVAILABLE, API_EXERCISE_NOTES, API_EXERCISE_NOTES_QUESTION_ID, API_SIMILARITY;
	public static String API_EXAM_LIST, API_PUT_EXAM_ANSWER, API_LEARN_REPORT, API_WRONG_EXAM_LIST,
			API_FULL_EXAMEXERCISE, API_OPEN_VOLIME_EXERCISE, API_VOLIME_EXERCISE_QUESTION,
			API_ROUTINE_WORK, API_SUBDEL, API_DO_EXERCISE_INFO, API_DO_EXERCISE_DOWNLOAD;
	public static String API_GSLIST, API_GSDEL, API_ZANTSSTDATADEL, API_XYKGET, API_XYKPAGE,
			API_DO_OFFLINE_KEY_SUCCESS, API_DO_OFFLINE_POST, API_HELP_SEND, API_ADD_NOTES;
	/** 网页 */
	public static String API_MAIN_PAGE, API_SETTING, API_DATA, API_DOQUESTION, API_DO_ONLINE,
			API_DO_FULL, API_DO_WRONG, API_HELP, API_HELP_LIST, API_HELP_DEL, API_DO_OFFLINE_SET;

	static {
		// The host comes from the fennovo.api.host system property, with a built-in default when
		// the property is unset.
		setApiHost(System.getProperty("fennovo.api.host", "http://127.0.0.1:8080"));
	}

	/** 设置服务器地址，并由它生成所有接口地址 */
	public static void setApiHost(String host) {
		API_HOST = host;
		// REST endpoints share one prefix, the host followed by /api/, so for a host H, API_LOGIN
		// becomes H/api/login. API_FORGETPWD, API_XYKPAGE and the web page group use the /page/
		// prefix instead. Calling this again rebuilds every address from the new host.
		String api = host + "/api/";
		API_LOGIN = api + "login";
		API_REGISTER = api + "register";
		API_GETYZM = api + "sms/code";
		API_RESET_PASS = api + "password/reset";
		API_FORGETPWD = host + "/page/forgetpwd";
		API_UPDATE_PASS = api + "password/update";
		API_SMS_VERIFY = api + "sms/verify";
		API_SNS_BINDING = api + "sns/binding";
		API_SNS_LOGIN = api + "sns/login";
		API_SNS_BINDING_VALIDATE = api + "sns/validate";
		API_STUDY_INFO = api + "studyinfo";
		API_STUDY_INFO_AREA = api + "studyinfo/area";
		API_STUDY_INFO_SUBJECT = api + "studyinfo/subject";
		API_USERINFO = api + "userinfo";
		API_ISBIND = api + "isbind";
		API_LOGIN_LOG = api + "loginlog";
		API_BUG_REPORT = api + "bugreport";
		API_FEEDBACK = api + "feedback";
		API_NEWS = api + "news";
		API_HAVENEWS = api + "news/have";
		API_GETJF = api + "points/share";
		API_TARGET_LIST = api + "targets";
		API_ADD_KEY_POINT = api + "targets/add";
		API_KET_POINT_LIST = api + "keypoints";
		// This ends in a slash, unlike API_KET_POINT_LIST, so anything joined to it starts a new
		// path segment.
		API_KEY_POINT_INFO = api + "keypoint/";
		API_STUDY_CENTER_TARGET_INFO = api + "studycenter/target";
		API_PERSONAL_ABILITY = api + "ability/";
		API_STANDARD_SPREAD_TIME = api + "ability/time/";
		API_SUBJECTS_AVAILABLE = api + "ability/mastery/";
		API_EXERCISE_NOTES = api + "notes";
		API_EXERCISE_NOTES_QUESTION_ID = api + "notes/question/";
		API_SIMILARITY = api + "similarity";
		API_EXAM_LIST = api + "exam/";
		API_PUT_EXAM_ANSWER = api + "exam/answer/";
		API_LEARN_REPORT = api + "report/";
		API_WRONG_EXAM_LIST = api + "exam/wrong/";
		API_FULL_EXAMEXERCISE = api + "volumes";
		API_OPEN_VOLIME_EXERCISE = api + "volumes/open";
		API_VOLIME_EXERCISE_QUESTION = api + "volumes/questions/";
		API_ROUTINE_WORK = api + "routinework";
		API_SUBDEL = api + "subject/";
		API_DO_EXERCISE_INFO = api + "exercise/info";
		API_DO_EXERCISE_DOWNLOAD = api + "exercise/download";
		API_GSLIST = api + "formulas";
		API_GSDEL = api + "formulas/detail";
		API_ZANTSSTDATADEL = api + "testdata/detail";
		API_XYKGET = api + "luckycard/get/";
		API_XYKPAGE = host + "/page/luckycard/";
		API_DO_OFFLINE_KEY_SUCCESS = api + "offline/success";
		API_DO_OFFLINE_POST = api + "offline/answers";
		API_HELP_SEND = api + "help/send";
		API_ADD_NOTES = api + "notes/add";
		API_MAIN_PAGE = host + "/page/main";
		API_SETTING = host + "/page/setting";
		API_DATA = host + "/page/data";
		API_DOQUESTION = host + "/page/doquestion";
		API_DO_ONLINE = host + "/page/online";
		API_DO_FULL = host + "/page/full";
		API_DO_WRONG = host + "/page/wrong";
		API_HELP = host + "/page/help";
		API_HELP_LIST = host + "/page/helplist";
		API_HELP_DEL = host + "/page/helpdel";
		API_DO_OFFLINE_SET = host + "/page/offlineset";
	}

	/** 当前用户 */
	public static String ID;
	/**
	 * Set together with ID by Common.saveUserInfoAndStartActivity at login.
	 */
	public static String NICKNAME;
	/** 设备标识，作为 phoneCode / mac 发给服务器 */
	public static String MAC;
	/** 短信验证码会话，随 Cookie 发送 */
	public static String SESSIONID = "";
	/** 文/理 */
	public static String SUBFLAG = "理";
	/** 27 数学理，28 数学文，30 化学，31 物理 */
	public static String SUBJECTID = "27";
	/** 当前标签页 */
	public static String PAGE_NUM = "1";
	/** 离线练习的科目 */
	public static String OFFSUBJECTID = "";
	/** 离线练习开始时间 */
	public static String START_TIME = "";
	/** 当前离线知识点在 CUROFFLIST 中的位置 */
	public static int ORDER;
	/**
	 * Written by getScreenHeight on each call; it stays 0 until that is called.
	 */
	public static int SCREENHEIGHT;
	/** 网页加载出错 */
	public static boolean ERRORFLAG;
	/** 是否还需定位 */
	public static boolean LOCATION = true;
	public static boolean RUNINBACKGROUND;
	/** 错题练习 */
	public static boolean XTBFLAG;
	/**
	 * The offline key point list being worked through; ORDER indexes into it. Every reader shares
	 * this one list.
	 */
	public static List<WmOfflineBean> CUROFFLIST = new ArrayList<WmOfflineBean>();
	/**
	 * The list holds strong references, so an activity added here stays reachable until it is
	 * removed.
	 */
	public static List<Activity> activityList = new ArrayList<Activity>();

	/** 取设备标识存入 MAC */
	public static void getMacAddress(Context context) {
		// The Wi-Fi service is taken from the application context rather than from the caller's
		// context.
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		MAC = info == null ? null : info.getMacAddress();
		// When there is no Wi-Fi service, no connection info or no address, ANDROID_ID is used
		// instead.
		if (MAC == null) {
			MAC = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
	}

	/** 下载图片 */
	public static Bitmap getBits(String urlstr) throws Exception {
		URLConnection conn = new URL(urlstr).openConnection();
		conn.connect();
		InputStream in = conn.getInputStream();
		try {
			// decodeStream returns null for data it cannot decode, so that case gives null rather
			// than an exception; connection failures still throw.
			return BitmapFactory.decodeStream(in);
		} finally {
			// The stream is closed even when decoding throws.
			in.close();
		}
	}

	public static int getScreenWidth(Context context) {
		return metrics(context).widthPixels;
	}

	public static int getScreenHeight(Context context) {
		// Every call also refreshes SCREENHEIGHT.
		SCREENHEIGHT = metrics(context).heightPixels;
		return SCREENHEIGHT;
	}

	private static DisplayMetrics metrics(Context context) {
		// Fresh metrics of the default display are read on each call.
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// Gives false when the service is absent, when there is no active network, or when one
		// exists but is not connected yet.
		return info != null && info.isConnected();
	}
}
