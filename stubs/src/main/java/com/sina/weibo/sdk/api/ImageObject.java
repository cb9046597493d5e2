// Stand-in for the Sina Weibo SDK: the image of a Weibo message.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject extends BaseMediaObject {

	public void setImageObject(Bitmap bitmap) {
	}
}
