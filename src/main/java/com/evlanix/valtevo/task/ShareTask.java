/*
 * Shares content to WeChat or Weibo, downloading the share icon with Picasso when only its URL is
 * given. Each share method either sends at once with the bitmap it has, or fetches the icon
 * through retrieveIcon and then calls itself again with the result. A failed download calls it
 * again with an empty URL, so the second pass sends without an icon instead of retrying. Targets
 * being loaded are held in the static sPendingTargets set from the request until the load succeeds
 * or fails.
 */
package com.evlanix.valtevo.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.evlanix.valtevo.picassohelp.PicassoHelp;
import com.evlanix.valtevo.weiboapi.WeiboShareManager;
import com.evlanix.valtevo.wxapi.WeixinShareManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashSet;
import java.util.Set;

/**
 * 分享Task
 */
public class ShareTask {

    // Strong references keep pending targets alive until Picasso delivers a result.
    private static final Set<Target> sPendingTargets = new HashSet<Target>();

    /**
     * Receives the downloaded bitmap, or null when the download failed.
     */
    interface OnRetrieveIcon{
        public void onIconRetrieved(Bitmap bitmap);
    }

    /**
     * Each call builds a fresh target, so concurrent loads are held as separate entries; the
     * target removes itself in both outcome callbacks but not in onPrepareLoad.
     */
    private static void retrieveIcon(String iconUrl, final OnRetrieveIcon onRetrieveIcon){
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                sPendingTargets.remove(this);
                if (onRetrieveIcon != null)
                    onRetrieveIcon.onIconRetrieved(bitmap);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                sPendingTargets.remove(this);
                if (onRetrieveIcon != null)
                    onRetrieveIcon.onIconRetrieved(null);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };
        // Added before into() so the target is already held if Picasso answers at once.
        sPendingTargets.add(target);
        PicassoHelp.load(iconUrl).config(Bitmap.Config.ARGB_8888).into(target);
    }

    /**
     * 分享至微信
     * @param scene       好友 or 朋友圈
     */
    public static void doShareWithWeixin(final Context context, final String title, final String product, final Boolean scene, Bitmap shareIcon, final String shareUrl, final String iconUrl) {
        // Three cases: a ready bitmap is sent directly; otherwise a non-empty iconUrl starts a
        // download and a re-entry; otherwise the message is sent with no icon. Example: shareIcon
        // null and the download fails, so the re-entry gets a null bitmap and an empty URL and
        // takes the third branch.
        if(shareIcon != null){
            WeixinShareManager.getInstance(context).setMessage(title, product, scene, shareIcon, shareUrl);
        }else if(!TextUtils.isEmpty(iconUrl)) {//爬取图片Bitmap
            retrieveIcon(iconUrl, new OnRetrieveIcon() {
                @Override
                public void onIconRetrieved(Bitmap bitmap) {
                    // The re-entry runs inside Picasso's callback, so the actual send happens
                    // after doShareWithWeixin has returned.
                    if(bitmap != null)
                        doShareWithWeixin(context, title, product, scene, bitmap, shareUrl, iconUrl);
                    else
                        doShareWithWeixin(context, title, product, scene, bitmap, shareUrl, "");
                }
            });
        }else {
            WeixinShareManager.getInstance(context).setMessage(title, product, scene, null, shareUrl);
        }
    }

    /**
     * 分享至微博
     */
    public static void doShareWithWeibo(final Context context, final String title, final String courseName, final String shareUrl, final String shareUrlTitle, Bitmap shareIcon, final String iconUrl) {
        // Same three-way choice as the WeChat method, ending in sendMultiMessage with or without
        // the icon.
        if(shareIcon != null){
            WeiboShareManager.getInstance(context).sendMultiMessage(title, courseName, shareUrl, shareUrlTitle, shareIcon);
        }else if(!TextUtils.isEmpty(iconUrl)) {//爬取图片Bitmap
            retrieveIcon(iconUrl, new OnRetrieveIcon() {
                @Override
                public void onIconRetrieved(Bitmap bitmap) {
                    if(bitmap != null)
                        doShareWithWeibo(context, title, courseName, shareUrl, shareUrlTitle, bitmap, iconUrl);
                    else
                        doShareWithWeibo(context, title, courseName, shareUrl, shareUrlTitle, bitmap, "");
                }
            });
        }else {
            WeiboShareManager.getInstance(context).sendMultiMessage(title, courseName, shareUrl, shareUrlTitle, null);
        }
    }
}
