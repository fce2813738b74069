/*
 * Stand-in for the Sina Weibo Android SDK (com.sina.weibo.sdk), which no registry here serves.
 * Nothing talks to Weibo: share requests are recorded and answered by StandInWeiboShareAPI.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

/**
 * A picture posted with the text.
 */
public class ImageObject extends BaseMediaObject {
    public byte[] imageData;

    /** Stores the bitmap as JPEG bytes in imageData; a null bitmap leaves no picture. */
    public final void setImageObject(Bitmap bitmap) {
        imageData = bitmap == null ? null : toJpeg(bitmap);
    }
}
