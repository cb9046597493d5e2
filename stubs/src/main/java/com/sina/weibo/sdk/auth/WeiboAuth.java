// Stand-in for the Sina Weibo SDK: sign-in completes at once with the uid "weibo-uid-1" and a
// token valid for a day. No network.
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.os.Bundle;

public class WeiboAuth {

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
	}

	public void anthorize(WeiboAuthListener listener) {
		Bundle values = new Bundle();
		values.putString("uid", "weibo-uid-1");
		values.putString("access_token", "weibo-token-1");
		values.putString("expires_in", "86400");
		listener.onComplete(values);
	}
}
