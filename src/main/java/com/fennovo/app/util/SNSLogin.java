/*
 * Starts third-party sign-in with WeChat (through the Umeng social SDK), Weibo or QQ, and receives
 * each SDK's result in the matching listener method. Every success path reads the account id into
 * uid and passes it, with a platform tag and the isBinding flag, to SNSLoginAsyncTask. When that
 * task reports back, the registered SNSBindingCompleteListener receives the platform, id and
 * outcome. context, mController and uid are shared fields, so one instance serves one login at a
 * time.
 */
package com.fennovo.app.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.fennovo.app.task.SNSLoginAsyncTask;
import com.fennovo.app.ui.AccessTokenKeeper;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方登陆服务
 */
public class SNSLogin implements
		SocializeListeners.UMAuthListener,
		WeiboAuthListener,
		SocializeListeners.UMDataListener,
		IUiListener {

	Context context;
	UMSocialService mController;
	String uid;
	// 微信的登录
	public void SNSWXLogin(Context context,
			UMSocialService mController) {
		UMWXHandler wxHandler = new UMWXHandler(context, "YOUR_WEIXIN_APP_ID",
				"YOUR_WEIXIN_APP_SECRET");
		// Both are kept because the Umeng callbacks later use them to start the task and fetch the
		// profile.
		this.context = context;
		this.mController = mController;
		wxHandler.addToSocialSDK();
		wxHandler.setRefreshTokenAvailable(false);

		// Without the WeChat client only a toast is shown and no authorization starts.
		if (wxHandler.isClientInstalled()) {
			mController.doOauthVerify(context, SHARE_MEDIA.WEIXIN, this);

		} else {
			Toast.makeText(context, "未安装微信", Toast.LENGTH_SHORT).show();
			return;
		}
	}

	Oauth2AccessToken mAccessToken;
	// 微博授权登录
	public void SNSWBLogin(Context context) {
		this.context = context;
		WeiboAuth mWeiboAuth = new WeiboAuth(context, "YOUR_WEIBO_APP_KEY",
				"https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,"
						+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
						+ "follow_app_official_microblog,"
						+ "invitation_write");
		// On success the SDK calls onComplete(Bundle), which parses the token.
		mWeiboAuth.anthorize(this);

	}

	// QQ授权登录
	public void SNSQQLogin(Context context) {
		this.context = context;
		Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
		// Logging out first drops any cached session so a fresh login is requested; login needs an
		// Activity, so context must be one.
		mTencent.logout(context);
		mTencent.login((Activity) context, "all", this);

	}

	@Override
	public void onStart(SHARE_MEDIA platform) {

	}

	@Override
	public void onError(SocializeException e, SHARE_MEDIA platform) {

	}

	SNSLoginAsyncTask task;
	@Override
	public void onComplete(Bundle bundle, SHARE_MEDIA platform) {
		// The uid entry of the Umeng bundle is the WeChat account id; a missing or empty id is
		// treated as failure.
		uid = bundle != null ? bundle.getString("uid") : null;
		if (bundle != null && !TextUtils.isEmpty(uid)) {

			task = new SNSLoginAsyncTask(context, uid, "weixin", isBinding);
			task.setBindingBack(new SNSLoginAsyncTask.OnSNSBinding() {
				
				@Override
				public void isBinding(boolean isSucceed,String errMsg) {
					if(listener!=null)
					listener.onSNSBindingComplete(context, SNSBinding.WECHAT, uid, isSucceed);
				}
			});
            // Each login builds its own two-thread pool to run the task.
            task.executeOnExecutor(Executors.newFixedThreadPool(2));

		} else {
			Toast.makeText(context, "授权失败", Toast.LENGTH_SHORT).show();
		}
		// Runs on both success and failure; the profile arrives in onComplete(int, Map).
		mController.getPlatformInfo(context, SHARE_MEDIA.WEIXIN, this);

	}

	@Override
	public void onCancel(SHARE_MEDIA platform) {

	}

	// 微博登陆时候的回调
	@Override
	public void onWeiboException(WeiboException arg0) {

	}

	@Override
	public void onComplete(Bundle value) {
		// Only a valid session from the parsed token starts the task.
		mAccessToken = Oauth2AccessToken.parseAccessToken(value);
		if (mAccessToken.isSessionValid()) {// 通过token获取授权
			uid = mAccessToken.getUid();
			SNSLoginAsyncTask snsLoginAsyncTask =new SNSLoginAsyncTask(context, uid, "weibo", isBinding );
			snsLoginAsyncTask.setBindingBack(new SNSLoginAsyncTask.OnSNSBinding() {
				
				@Override
				public void isBinding(boolean isSucceed,String errMsg) {
					if(listener!=null)
					listener.onSNSBindingComplete(context, SNSBinding.WEIBO, uid, isSucceed);
				}
			});
            snsLoginAsyncTask.executeOnExecutor(Executors.newFixedThreadPool(2));

			
			// The token is saved after the task is queued so later Weibo calls can reuse it.
			AccessTokenKeeper.writeAccessToken(context, mAccessToken);
		} else {
			String code = value.getString("code");
			String message = "授权失败";
			if (!TextUtils.isEmpty(code)) {
				message = message + "\nObtained the code: " + code;
			}
		}

	}

	@Override
	public void onCancel() {

	}

	@Override
	public void onStart() {

	}
//QQ登录接口回调
	@Override
	public void onError(UiError e) {

	}

	//QQ登录回调
	@Override
	public void onComplete(Object response) {
		
		JSONObject obj = null;
		try {
			obj = new JSONObject(response.toString());
			// QQ returns JSON; its openid becomes uid and is also stored under QQ_OPENID.
			uid = obj.getString("openid");
			PreferenceUtils.putString(context, "QQ_OPENID", uid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Runs even when parsing failed, in which case uid still holds any earlier value.
		SNSLoginAsyncTask  loginAsyncTask =new SNSLoginAsyncTask(context, uid, "qq", isBinding);
		loginAsyncTask.setBindingBack(new SNSLoginAsyncTask.OnSNSBinding() {
			
			@Override
			public void isBinding(boolean isSucceed,String errMsg) {
				if(listener!=null)
				listener.onSNSBindingComplete(context, SNSBinding.QQ, uid, isSucceed);
			}
		});
        loginAsyncTask.executeOnExecutor(Executors.newFixedThreadPool(2));

	}

	@Override
	public void onComplete(int status, Map<String, Object> info) {
		// Only status 200 with a non-null map is read, each entry becoming a key=value line.
		if (status == 200 && info != null) {
			StringBuilder sb = new StringBuilder();
			Set<String> keys = info.keySet();

			for (String key : keys) {
				sb.append(key + "=" + info.get(key).toString() + "\r\n");
			}

		}
		
	}
	/**
	 * Set once by the constructor and forwarded unchanged to every SNSLoginAsyncTask this instance
	 * starts.
	 */
	boolean isBinding;
	public SNSLogin(boolean isBinding){
		this.isBinding=isBinding;
	}
	
	/**
	 * Platform tags passed to the listener; this class only sends WEIBO, WECHAT and QQ.
	 */
	public static enum SNSBinding{
		WEIBO,WECHAT,QQ,EMAIL,PHONE	
	};
	
	//第三方绑定过程中，回调监听
	public static interface SNSBindingCompleteListener{
		void onSNSBindingComplete(Context context,SNSBinding snsBinding,String openId,boolean isSucceed);
	}
	
	/**
	 * May stay null; every task callback checks it before notifying.
	 */
	private SNSBindingCompleteListener listener;
	
	public void setSNSBindingCompleteListener(SNSBindingCompleteListener listener)
	{
		this.listener=listener;
	}
	
}
