/*
 * Builds and sends a Weibo share made of text, an optional image and an optional web page.
 * getInstance returns a new instance on each call, and each construction creates and registers the
 * SDK API. sendMultiMessage assembles the message, reads any stored OAuth token, and sends the
 * request only when the context is an Activity. The auth callback stores a new token on completion
 * and clears the stored one on an SDK exception.
 */
package com.evlanix.valtevo.weiboapi;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.evlanix.android.gui.gallery.SafeBitmap;
import com.sina.weibo.sdk.api.BaseMediaObject;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;

public class WeiboShareManager {

	private IWeiboShareAPI api;

	private Context mContext;

	/**
	 * Byte limits passed to SafeBitmap sampling: the shared image is capped at 512 KB and the web
	 * page thumbnail at 128 KB.
	 */
	public static final int ICON_BITEMAP_SIZE_MAX = 512 * 1024; 			//512kb,分享ICON大小上限(分享bitmap数据大小)
	public static final int ICON_BITEMAP_THUMBNAIL_SIZE_MAX = 128 * 1024; 	//128kb,分享缩略图ICON大小上限(分享bitmap数据大小)

	private WeiboShareManager(Context context){
		mContext = context;
		api = WeiboShareSDK.createWeiboAPI(context, Constants.APP_KEY);
		api.registerApp();
	}

	public static WeiboShareManager getInstance(Context context){
		return new WeiboShareManager(context);
	}


	public void sendMultiMessage(String title, String contentString, String url, String urlTitle, Bitmap icon) {

		// 初始化微博的分享消息
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		// Only the title goes into the text object. contentString is used solely as the web page
		// description, so it is dropped when url is empty.
		weiboMessage.textObject = makeTextObj(title, "");

		if (icon != null) {
			// If sampling returns null, the toast is shown, no imageObject is set,
			// and the webpage object then gets no thumbnail.
			icon = SafeBitmap.getSampledBitmapWithLimitSize(icon, ICON_BITEMAP_SIZE_MAX);
			if (icon == null)
				showToast(mContext, "icon file exceed :" + ICON_BITEMAP_SIZE_MAX);
			else
				weiboMessage.imageObject = makeImageObj(icon);
		}

		if (!TextUtils.isEmpty(url))
			weiboMessage.mediaObject = makeWebpageObj(url, urlTitle, contentString, icon);

		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// The current time in milliseconds serves as the transaction id of the request.
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		AuthInfo authInfo = new AuthInfo(mContext, Constants.APP_KEY, Constants.REDIRECT_URL, Constants.SCOPE);

		Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(mContext);
		String token = "";
		if (accessToken != null) {
			token = accessToken.getToken();
		}

		// With a non-Activity context, only a debug message is logged and nothing is sent, because
		// sendRequest takes an Activity.
		if (!(mContext instanceof Activity))
			Log.d("WeiboShareManager", "Context should be a activity");
		else
			api.sendRequest((Activity)mContext, request, authInfo, token, new WeiboAuthListener() {

				@Override
				public void onWeiboException(WeiboException e) {
					// On an SDK exception the stored token is cleared, while cancellation leaves
					// it untouched.
					AccessTokenKeeper.clear(mContext);
				}

				@Override
				public void onComplete(Bundle bundle) {
					// A completed authorisation replaces the stored token with the one parsed from
					// the callback bundle.
					Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
					AccessTokenKeeper.writeAccessToken(mContext, newToken);
				}

				@Override
				public void onCancel() {
				}
			});
	}

	private ImageObject makeImageObj(Bitmap icon) {
		ImageObject imageObject = new ImageObject();
		imageObject.setImageObject(icon);
		return imageObject;
	}

	private BaseMediaObject makeWebpageObj(String url, String urlTitle, String contentString, Bitmap icon) {

		WebpageObject mediaObject = new WebpageObject();
		// Each page object gets a fresh GUID as its identifier.
		mediaObject.identify = Utility.generateGUID();	// 用于标识分享的内容
		mediaObject.title = urlTitle; 					//标题
		mediaObject.description = contentString; 		//详情

		if (icon != null) {
			// When sampling returns null, a toast is shown and the page object keeps no thumbnail.
			Bitmap sampledBmp = SafeBitmap.getSampledBitmapWithLimitSize(icon, ICON_BITEMAP_THUMBNAIL_SIZE_MAX);
			if (sampledBmp == null)
				showToast(mContext, "icon thumbnail file exceed :" + ICON_BITEMAP_THUMBNAIL_SIZE_MAX);
			else
				mediaObject.setThumbImage(sampledBmp);
		}

		mediaObject.actionUrl = url;
		mediaObject.defaultText = "来自示例应用";

		return mediaObject;
	}
	private TextObject makeTextObj(String title, String description) {
		TextObject textObject = new TextObject();
		textObject.text = title;
		textObject.description = description;
		return textObject;
	}

	public static void showToast(Context context, String msg){
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
