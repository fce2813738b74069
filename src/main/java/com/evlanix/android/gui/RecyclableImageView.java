/*
 * Keeps a reference to a bitmap only while it came from setImageBitmap. On detach it clears the
 * image and recycles that bitmap.
 */
package com.evlanix.android.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that frees the bitmap given through setImageBitmap when it leaves its window.
 * Drawables set otherwise (for example by Picasso, which caches them) are only let go.
 */
public class RecyclableImageView extends ImageView {
    private Bitmap mBitmap;

    public RecyclableImageView(Context context) {
        super(context);
    }

    public RecyclableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        mBitmap = bm;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        mBitmap = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Bitmap bm = mBitmap;
        // Clearing goes through the override, which also drops mBitmap, so the local copy is taken
        // first. The view is emptied before the bitmap is recycled.
        setImageDrawable(null);
        if (bm != null && !bm.isRecycled()) {
            bm.recycle();
        }
    }
}
