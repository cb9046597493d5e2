// Stand-in for the Sina Weibo SDK: a request sent to the Weibo client.
package com.sina.weibo.sdk.api.share;

public class BaseRequest {
	public String transaction;
}
