/*
 * Shares text, a link and an image to WeChat chats or Moments, QQ, Qzone and Renren through the
 * Umeng social controller, and to Weibo through the Weibo share SDK directly. Each Umeng method
 * registers the platform handler, fills a platform-specific content object, sets it on the shared
 * controller and posts, with this class as the post listener. onComplete then broadcasts success
 * or shows a failure toast. The Weibo path downloads a remote image on an AsyncTask, waits for it
 * and receives the bitmap through the bm field.
 */
package com.fennovo.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.Toast;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.RenrenShareContent;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.RenrenSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.fennovo.app.R;
import com.fennovo.app.common.Constants;
import com.fennovo.app.ui.IWeiboShareCallback;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class Shared implements
		SocializeListeners.SnsPostListener {

	UMSocialService mController;
	Context context;
/**
 * The QQ and Qzone methods cast this context to Activity, so callers of those must pass an
 * Activity.
 */
public Shared(Context context,UMSocialService mController)
{
	this.context=context;
	this.mController=mController;
}
	/**
	 * Registers two WeChat handlers: one for plain chats and one flagged setToCircle for Moments,
	 * which also carries the title, link and image. Both WeChat share methods call this before
	 * posting.
	 */
	public void shareWX(String content, String url,
			com.umeng.socialize.media.UMImage umImage) {
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(context, "YOUR_WEIXIN_APP_ID",
				"YOUR_WEIXIN_APP_SECRET");
		wxHandler.addToSocialSDK();
		// 支持微信朋友圈分享
		UMWXHandler wxCircleHandler = new UMWXHandler(context,
				"YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
		wxCircleHandler.setTitle(content);// 微信朋友圈分享上部标题栏的标题
		wxCircleHandler.setTargetUrl(url);
		wxCircleHandler.mShareMedia = umImage;// 分享到微信朋友圈的内容图片
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}

	// 分享到微信朋友圈
	public void shareWXFriends(String content, String title, String url,
			com.umeng.socialize.media.UMImage umImage) {
		shareWX(content, url, umImage);
		CircleShareContent weixinContent = new CircleShareContent();
		weixinContent.setShareContent(content);
		weixinContent.setTitle(content);
		weixinContent.setTargetUrl(url);
		weixinContent.setShareImage(umImage);
		mController.setShareImage(umImage);
		mController.setShareContent(content);
		mController.setShareMedia(weixinContent);
		// Posting to WEIXIN_CIRCLE uses the Moments handler registered in shareWX.
		mController.postShare(context, SHARE_MEDIA.WEIXIN_CIRCLE, this);
	}

	public void shareWXFriend(String content, String title, String url,
			com.umeng.socialize.media.UMImage umImage) {
		shareWX(content, url, umImage);
		WeiXinShareContent weixinMedia = new WeiXinShareContent();
		weixinMedia.setShareContent(content);
		weixinMedia.setTitle(content);
		weixinMedia.setTargetUrl(url);
		weixinMedia.setShareImage(umImage);
		mController.setShareImage(umImage);
		mController.setShareMedia(weixinMedia);
		mController.setShareContent(content);
		// WEIXIN targets a chat rather than Moments.
		mController.postShare(context, SHARE_MEDIA.WEIXIN, this);
	}

	// 调用QQ分享
	public void shareQQ(String content, String title, String url,
			com.umeng.socialize.media.UMImage umImage) {
		// 添加QQ支持, 并且设置QQ分享内容的target url
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler((Activity) context, "YOUR_QQ_APP_ID",
				"YOUR_QQ_APP_KEY");
		qqSsoHandler.addToSocialSDK();
		
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(content);
		qqShareContent.setTitle(title);
		qqShareContent.setShareImage(umImage);
		qqShareContent.setTargetUrl(url);
		// Unlike the other methods, setShareContent is not called here; the text travels only
		// inside qqShareContent.
		mController.setShareImage(umImage);
		
		mController.setShareMedia(qqShareContent);
		mController.postShare(context, SHARE_MEDIA.QQ, this);
	}

	// QQ空间
	public void shareQZone(String content, String title, String url,
			com.umeng.socialize.media.UMImage umImage) {
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(
				(Activity) context, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qZoneSsoHandler.addToSocialSDK();
		QZoneShareContent qzone = new QZoneShareContent();
		// 设置分享内容
		qzone.setShareContent(content);
		qzone.setTargetUrl(url);
		qzone.setTitle(title);
		qzone.setShareImage(umImage);
		mController.setShareImage(umImage);
		mController.setShareMedia(qzone);
		mController.setShareContent(content);
		mController.postShare(context, SHARE_MEDIA.QZONE, this);
	}

	// 人人
	public void shareRenRen(String content, String title, String url,
			com.umeng.socialize.media.UMImage umImage) {
		RenrenSsoHandler renrenSsoHandler = new RenrenSsoHandler(context,
				"YOUR_RENREN_APP_ID", "YOUR_RENREN_API_KEY",
				"YOUR_RENREN_SECRET");
		renrenSsoHandler.addToSocialSDK();
		
		RenrenShareContent renrenShareContent = new RenrenShareContent();
		renrenShareContent.setShareContent(content);
		renrenShareContent.setTitle(title);
		renrenShareContent.setTargetUrl(url);
		renrenShareContent.setShareImage(umImage);
		
		mController.setShareImage(umImage);
		mController.setShareMedia(renrenShareContent);
		mController.setShareContent(content);
		mController.postShare(context, SHARE_MEDIA.RENREN, this);
	}

	public void shareSinaWeibo(String content, String title, String url,
			com.umeng.socialize.media.UMImage umImage,IWeiboShareCallback callback,String imageurl) {
		
		IWeiboShareAPI mWeiboShareAPI;

		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context,
				"YOUR_WEIBO_APP_KEY");
		// The API is stored in the callback before registering and then read back, so the rest of
		// the method uses whatever instance the callback holds.
		callback.setIWeiboShareAPI(mWeiboShareAPI);
		mWeiboShareAPI.registerApp();
		mWeiboShareAPI = callback.getIWeiboShareAPI();
 
		// When the Weibo app is missing or unsupported, nothing is sent and no message is shown.
		if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
			int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
			// Apps reporting a support level at or above this value get a multi-message with
			// separate text and image objects; lower levels get the single-message request below.
			if (supportApi >= 10351) {
					WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
					TextObject textObject = new TextObject();
					textObject.title = title;
					textObject.text = content;
					ImageObject imageObject = new ImageObject();
					if(imageurl!=null)
					{
						try{
						ImageAsyncTask iat=new ImageAsyncTask();
						iat.execute(imageurl);	
						// 等待图片下载结束
						iat.get();
						if(bm!=null)
						{
							imageObject.setImageObject(bm);
							// Reset after use so a later share cannot pick up a stale image.
							bm=null;
						}
						}catch(Exception e)
						{
							e.printStackTrace();
						}
					}
					else{
						// Without an image URL the bundled ic_launcher_bg drawable is sent
						// instead.
						imageObject.setImageObject(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher_bg));
											
					}

					weiboMessage.textObject = textObject;
					weiboMessage.imageObject = imageObject;

					// 用transaction唯一标识一个请求
					SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
					// The current time in milliseconds serves as the transaction id that tells
					// requests apart.
					request.transaction = String.valueOf(System
							.currentTimeMillis());
					request.multiMessage = weiboMessage;
					// 发送请求消息到微博，唤起微博分享界面
					mWeiboShareAPI.sendRequest(request);
				
			} else {

				WeiboMessage weiboMessage = new WeiboMessage();
				TextObject textObject = new TextObject();
				
				textObject.title = title;
				textObject.text = content;
				ImageObject imageObject = new ImageObject();
				if(imageurl!=null)
				{
					try{
					ImageAsyncTask iat=new ImageAsyncTask();
					// Same blocking download and bm handoff as in the multi-message branch.
					iat.execute(imageurl);	
					// 等待图片下载结束
					iat.get();
					if(bm!=null)
					{
						imageObject.setImageObject(bm);
						bm=null;
					}
					}catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				else{
					imageObject.setImageObject(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher_bg));
										
				}

				weiboMessage.mediaObject = textObject;
				weiboMessage.mediaObject = imageObject;

				// 用transaction唯一标识一个请求
				SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
				request.transaction = String.valueOf(System
						.currentTimeMillis());
				request.message = weiboMessage;
				// 发送请求消息到微博，唤起微博分享界面
				mWeiboShareAPI.sendRequest(request);
				
			}			
		} 
		
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onComplete(SHARE_MEDIA platform, int eCode,
			SocializeEntity entity) {//eCode==200 is ok
		// Umeng reports 200 on success; the GET_SHAREJF broadcast reaches only receivers holding
		// Constants.BROADCAST_PERMISSION.
		if(eCode==200)
		{
			Intent resultData=new Intent();
			resultData.setAction("GET_SHAREJF");
			context.sendBroadcast(resultData, Constants.BROADCAST_PERMISSION);
		}else
		{
			String eMsg = "";  
            // -101 adds a not-authorized note; any other code shows only the generic failure text.
            if (eCode == -101){  
                eMsg = "没有授权";  
            }
            Toast.makeText(context, "分享失败."+eMsg,Toast.LENGTH_SHORT).show();
		}
		
	}

	/**
	 * Written by ImageAsyncTask on its background thread and read by shareSinaWeibo only after
	 * get() returns, which orders the write before the read.
	 */
	Bitmap bm=null;
/**
 * Opens the connection and decodes the response body directly; decodeStream returns null when the
 * data is not an image, and network errors propagate as exceptions.
 */
public static Bitmap
        getBits(String urlstr) throws Exception { 
               URL url =new URL(urlstr); 
                URLConnection conn=url.openConnection(); 
                conn.connect(); 
                InputStream in= conn.getInputStream(); 
              return BitmapFactory.decodeStream(in); 
   } 
 
 /**
  * A non-static inner class, so doInBackground can write the enclosing bm field.
  */
 class ImageAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			 try {
				 // Any exception is printed and leaves bm unchanged.
				 bm= getBits(params[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}

			return "112";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
 }
}
