/*
 * Decodes a drawable resource to a given size in three steps: a bounds-only pass, a decode
 * subsampled by a power of two, and an exact scale.
 */
package com.evlanix.android.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {
    /**
     * Decodes a drawable resource scaled to exactly width x height. It is subsampled while
     * decoding, so a large image does not load at full size. Null when it cannot be decoded.
     */
    public static Bitmap getBitmapFromResource(Resources res, int resId, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        int sampleSize = 1;
        // Doubles the sample size while halving once more would still cover the target in both
        // directions, so the decoded image is never smaller than requested. Example: 1600x1200 to
        // 300x200 gives 4 (400x300), because 8 would give a width of 200.
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeResource(res, resId, options);
        if (bitmap == null || (bitmap.getWidth() == width && bitmap.getHeight() == height)) {
            return bitmap;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        // createScaledBitmap can return the source itself, and recycling it then would destroy the
        // result.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }
}
