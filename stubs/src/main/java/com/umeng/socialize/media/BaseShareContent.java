// Stand-in for the Umeng social SDK: the text, title, link and image of a share for one platform.
package com.umeng.socialize.media;

public class BaseShareContent implements UMediaObject {

	public void setShareContent(String content) {
	}

	public void setTitle(String title) {
	}

	public void setTargetUrl(String url) {
	}

	public void setShareImage(UMImage image) {
	}
}
