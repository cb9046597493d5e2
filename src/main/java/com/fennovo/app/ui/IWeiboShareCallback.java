/*
 * Weibo share-response handler that also exposes a getter and setter for its share API.
 */
package com.fennovo.app.ui;

import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;

public interface IWeiboShareCallback extends IWeiboHandler.Response {
	IWeiboShareAPI getIWeiboShareAPI();
	void setIWeiboShareAPI(IWeiboShareAPI iWeiboShareAPI);
}
