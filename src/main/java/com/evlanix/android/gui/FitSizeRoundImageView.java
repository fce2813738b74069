/*
 * Combines the ratio sizing of FitSizeImageView, using the same XML attributes, with bitmap
 * release on detach. A bitmap is remembered only while it came from setImageBitmap. Any drawable
 * set later clears that reference, so only bitmaps handed over directly are ever recycled.
 */
package com.evlanix.android.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.evlanix.android.R;
import com.makeramen.roundedimageview.RoundedImageView;

/**
 * Rounded-corner image whose height follows its width by widthFactor:heightFactor. By default a
 * bitmap given through setImageBitmap is recycled when the view leaves its window.
 */
public class FitSizeRoundImageView extends RoundedImageView {
    protected float mWidthFactor = 0;
    protected float mHeightFactor = 0;
    /**
     * Turn this off through setRecycleWhenDetachedFromWindow when the bitmap is shown elsewhere or
     * the view is reattached. After recycling, the view is left without an image.
     */
    protected boolean mRecycleWhenDetached = true;
    private Bitmap mBitmap;

    public FitSizeRoundImageView(Context context) {
        this(context, null);
    }

    public FitSizeRoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FitSizeRoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FitSizeImageView);
        mWidthFactor = a.getFloat(R.styleable.FitSizeImageView_widthFactor, 0);
        mHeightFactor = a.getFloat(R.styleable.FitSizeImageView_heightFactor, 0);
        a.recycle();
    }

    public void setFactor(float widthFactor, float heightFactor) {
        mWidthFactor = widthFactor;
        mHeightFactor = heightFactor;
        requestLayout();
    }

    public void setRecycleWhenDetachedFromWindow(boolean recycle) {
        mRecycleWhenDetached = recycle;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Stored after the super call so that, should the base class go through setImageDrawable,
        // the reset made there does not undo it.
        mBitmap = bm;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        mBitmap = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mWidthFactor > 0 && mHeightFactor > 0) {
            int width = getMeasuredWidth();
            // E.g. a measured width of 200 with factors 1 and 1 gives a 200 px square.
            setMeasuredDimension(width, (int) (width * mHeightFactor / mWidthFactor));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mRecycleWhenDetached && mBitmap != null) {
            Bitmap bm = mBitmap;
            // The image is cleared before recycling so the view never holds a recycled bitmap.
            // isRecycled guards against recycling a bitmap already freed elsewhere.
            setImageDrawable(null);
            mBitmap = null;
            if (!bm.isRecycled()) {
                bm.recycle();
            }
        }
    }
}
