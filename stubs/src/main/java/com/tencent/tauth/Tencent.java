// Stand-in for the Tencent SDK: QQ sign-in completes at once with the openid "qq-uid-1". No network.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void logout(Context context) {
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		JSONObject response = new JSONObject();
		try {
			// Only openid is set, while the SDK's login response also carries access_token and
			// expires_in.
			response.put("openid", "qq-uid-1");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		listener.onComplete(response);
	}
}
