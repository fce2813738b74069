/*
 * Shares a web page to a WeChat chat or to the timeline through the Tencent SDK. Each getInstance
 * call builds a new manager, which creates and registers an IWXAPI with Constants.APP_KEY and also
 * writes that key into WXPayEntryActivity.APP_ID. setMessage checks that the client is installed
 * and supports the API, then validates the title and description lengths. It builds the message
 * with an optional link and thumbnail, records the share type in WXEntryActivity.sLastShareType,
 * and sends the request.
 */
package com.evlanix.valtevo.wxapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

import com.evlanix.android.gui.gallery.SafeBitmap;
import com.evlanix.valtevo.R;
import com.evlanix.net.HttpClient;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeixinShareManager {
	
	/**
	 * 32 × 1024 = 32768 bytes, the cap handed to SafeBitmap when encoding the thumbnail.
	 */
	public final static int ICON_FILE_SIZE_MAX = 1024 * 32;

	private IWXAPI api;
	private Context mContext;

	private WeixinShareManager(Context context) {
		this.mContext = context;
		api = WXAPIFactory.createWXAPI(context, Constants.APP_KEY);
		api.registerApp(Constants.APP_KEY);
		
		WXPayEntryActivity.APP_ID = Constants.APP_KEY;
	}

	/**
	 * Nothing is cached, so every call registers the app again.
	 */
	public static WeixinShareManager getInstance(Context context) {
		return new WeixinShareManager(context);
	}

	/**
	 * 描述：设置分享到微信的内容
	 * 
	 * @param title
	 *            分享的标题
	 * @param content 分享内容描述
	 * @param isFriendCrirle
	 *            是否是微信朋友圈
	 * @param thumb
	 *            分享的图片Bitmap资源
	 * @param url2Link
	 *            调至的网页链接
	 */
	public void setMessage(String title, String content, Boolean isFriendCrirle, Bitmap thumb, String url2Link) {

		if (!api.isWXAppInstalled()) {// 检查是否安装微信客户端
			Toast.makeText(mContext, R.string.need_install_wechat, Toast.LENGTH_LONG).show();
			return;
		}
		if (!api.isWXAppSupportAPI()) {// 检查如果微信版本是否支持此API
			Toast.makeText(mContext, R.string.need_update_wechat, Toast.LENGTH_LONG).show();
			return;
		}

		// The limits count Java chars, allowing at most 511 for the title and 1023 for the
		// content; a null title or null content also stops the share, with a toast.
		if (null == title || title.length() >= 512) {
			showToast(mContext, "title should be less than 512B");
			return;
		}

		if (null == content || content.length() >= 1024) {
			showToast(mContext, "content should be less than 1024B");
			return;
		}

		WXMediaMessage msg = new WXMediaMessage();

		msg.title = title;
		msg.description = content;
		// With a null or empty link no page object is attached.
		if (!TextUtils.isEmpty(url2Link)) {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = HttpClient.createUrl(url2Link);
			msg.mediaObject = webpage;
		}

		// 设置缩略图
		if (null != thumb) {
			// thumbData is assigned after setThumbImage, so at send time it holds the size-limited
			// bytes, or null.
			msg.setThumbImage(thumb);

			// icon不能超过32KB
			byte[] data = SafeBitmap.getBitmaDataAsByteArrayWithLimitSize(thumb, ICON_FILE_SIZE_MAX);
			
			// An oversized thumbnail only shows a toast; thumbData is cleared here and the
			// share still proceeds.
			if(null == data) {
				showToast(mContext, "icon file exceed 32KB!");
				msg.thumbData = null;
			}else {
				msg.thumbData = data;
			}
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// 构造一个唯一标识
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// 朋友圈
		if (isFriendCrirle) {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		} else {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}

		// Set before sendReq: "pyq" marks a timeline share and "weixin" a chat share.
		WXEntryActivity.sLastShareType = isFriendCrirle ? "pyq" : "weixin";
		api.sendReq(req);
	}
	
	/**
	 * Short toast used for the validation messages, which are plain strings and not resources.
	 */
	public static void showToast(Context context, String string) {
		Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
	}
}
