// Stand-in for the Sina Weibo SDK: a piece of a Weibo message.
package com.sina.weibo.sdk.api;

public class BaseMediaObject {
}
