// Stand-in for the Umeng social SDK: the WeChat handler; the WeChat client counts as installed so
// that sign-in goes on to the stand-in service.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {
	public UMImage mShareMedia;

	public UMWXHandler(Context context, String appId, String appSecret) {
	}

	public void setRefreshTokenAvailable(boolean available) {
	}

	public boolean isClientInstalled() {
		return true;
	}

	public void setTitle(String title) {
	}

	public void setTargetUrl(String url) {
	}

	public void setToCircle(boolean toCircle) {
	}
}
