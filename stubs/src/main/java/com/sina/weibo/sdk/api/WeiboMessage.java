// Stand-in for the Sina Weibo SDK: a Weibo message of one piece.
package com.sina.weibo.sdk.api;

public class WeiboMessage {
	public BaseMediaObject mediaObject;
}
