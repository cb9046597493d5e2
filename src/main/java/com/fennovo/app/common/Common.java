/*
 * Static helpers used across the app: a network check, saving the login and opening the next
 * screen, sizing a ListView to its rows, dp, sp and px conversion, version lookup, time text, a
 * background swap and Weibo share results. Nothing here keeps state of its own; the login helper
 * writes to preferences and to the current-user fields in Constants.
 */
package com.fennovo.app.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.fennovo.app.ui.ProfileActivity;
import com.fennovo.app.ui.WmMainPageActivity;
import com.fennovo.app.util.PreferenceUtils;
import com.sina.weibo.sdk.api.share.BaseResponse;

/**
 * 公共方法：网络、登录信息、单位换算等
 */
public class Common {

	public static boolean isNetworkConnected(Context context) {
		return Constants.isNetworkAvailable(context);
	}

	/**
	 * 保存登录信息，通知 "LOGIN"；不是绑定时，资料不完整打开完善资料页，否则打开首页
	 */
	public static void saveUserInfoAndStartActivity(Context context, String email, String token,
			String nickName, String userInfoIsFull, String registerTime, boolean isBinding,
			String subjectFlag, String userId) {
		PreferenceUtils.putString(context, "TOKEN", token);
		PreferenceUtils.putString(context, "USER_ID", userId);
		PreferenceUtils.putString(context, "NICK_NAME", nickName);
		PreferenceUtils.putString(context, "USERINFO_IS_FULL", userInfoIsFull);
		PreferenceUtils.putString(context, "REGISTER_TIME", registerTime);
		PreferenceUtils.putString(context, "SUBJECT_FLAG", subjectFlag);
		PreferenceUtils.putString(context, "LOGIN_EMAIL", email);
		Constants.ID = userId;
		Constants.NICKNAME = nickName;
		// Preferences and Constants are both updated before this broadcast, so a LOGIN receiver
		// already finds the new user.
		context.sendBroadcast(new Intent("LOGIN"));
		if (isBinding) {
			return;
		}
		Intent intent;
		// Only the exact string "0" picks the profile page; null or any other value opens the main
		// page.
		if ("0".equals(userInfoIsFull)) {
			intent = new Intent(context, ProfileActivity.class);
		} else {
			intent = new Intent(context, WmMainPageActivity.class);
		}
		// Starting an activity from a context that is not an activity needs the new-task flag, or
		// the platform refuses the start.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** 按各行高度之和设置 ListView 的高度 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built anew and measured with spec 0 (UNSPECIFIED), so its natural height
			// is what gets summed.
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows: 3 rows of 40px with 2px dividers give 120 + 2 * 2 = 124.
		params.height = height + listView.getDividerHeight() * (adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	public static float getScreenDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	public static int dp2px(Context context, float dp) {
		// Adding 0.5 before truncation rounds to the nearest pixel: 11dp at density 1.5 is 16.5,
		// and 17.0 truncates to 17.
		return (int) (dp * getScreenDensity(context) + 0.5f);
	}

	public static float sp2px(Context context, float sp) {
		return sp * context.getResources().getDisplayMetrics().scaledDensity;
	}

	/** dp 换算为 sp 的字号 */
	public static float dp2spF(Context context, float dp) {
		// The value goes through pixels: dp times density gives px, and dividing by scaledDensity
		// gives sp. At a font scale of 1 the result equals dp.
		return dp * getScreenDensity(context) / context.getResources().getDisplayMetrics().scaledDensity;
	}

	public static int dp2sp(Context context, float dp) {
		return (int) (dp2spF(context, dp) + 0.5f);
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			// A lookup failure becomes an unchecked exception, so callers such as AboutActivity
			// catch it.
			throw new IllegalStateException(e);
		}
	}

	/** 秒数写成“x分y秒” */
	public static String Sec2MinSec(int seconds) {
		int minutes = seconds / 60;
		int rest = seconds % 60;
		// For example, 125 gives 2分5秒 and 45 gives 45秒.
		return minutes > 0 ? minutes + "分" + rest + "秒" : rest + "秒";
	}

	/** 换背景而保留内边距 */
	public static void setBackgroundResource(View view, int resId) {
		// A new background can replace the view's padding with the drawable's own, so the padding
		// is read first and restored afterwards.
		int left = view.getPaddingLeft(), top = view.getPaddingTop();
		int right = view.getPaddingRight(), bottom = view.getPaddingBottom();
		view.setBackgroundResource(resId);
		view.setPadding(left, top, right, bottom);
	}

	/** 微博分享的结果：成功时通知领取积分，否则提示 */
	public static void handleWeiboResponse(Context context, BaseResponse response) {
		// Only errCode 0 counts as success. The broadcast reaches only receivers that hold the app
		// permission.
		if (response.errCode == 0) {
			context.sendBroadcast(new Intent("GET_SHAREJF"), Constants.BROADCAST_PERMISSION);
		} else {
			Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
		}
	}
}
