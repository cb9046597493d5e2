// Stand-in for the Sina Weibo SDK: the result of a share; errCode 0 means success.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
	public int errCode;
}
