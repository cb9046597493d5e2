// Stand-in for the Sina Weibo SDK: a share API whose client supports multi messages. A sent
// request succeeds; the success is reported to the handler the app passes to handleWeiboResponse.
// No network and no Weibo client.
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;

public class WeiboShareSDK {

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {
			private BaseRequest mPending;

			@Override
			public boolean registerApp() {
				return true;
			}

			@Override
			public boolean isWeiboAppSupportAPI() {
				return true;
			}

			@Override
			public int getWeiboAppSupportAPI() {
				return 10351;
			}

			@Override
			public boolean sendRequest(BaseRequest request) {
				mPending = request;
				return true;
			}

			@Override
			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				if (mPending == null) {
					return false;
				}
				mPending = null;
				handler.onResponse(new BaseResponse());
				return true;
			}
		};
	}
}
