/*
 * Unlike the image views, this fixes the height before measuring. The width from the incoming spec
 * sets an EXACTLY height spec, so the pager and its pages are measured at that height.
 */
package com.evlanix.android.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.evlanix.android.R;

/**
 * ViewPager whose height follows its width by widthFactor:heightFactor (the FitSizeImageView
 * attributes). Without both factors it measures like a plain ViewPager.
 */
public class FitSizeViewPager extends ViewPager {
    protected float mWidthFactor = 0;
    protected float mHeightFactor = 0;

    public FitSizeViewPager(Context context) {
        this(context, null);
    }

    public FitSizeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FitSizeImageView);
        mWidthFactor = a.getFloat(R.styleable.FitSizeImageView_widthFactor, 0);
        mHeightFactor = a.getFloat(R.styleable.FitSizeImageView_heightFactor, 0);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mWidthFactor > 0 && mHeightFactor > 0) {
            // Uses the spec size rather than a measured width; e.g. 360 with factors 16 and 9
            // gives 360 × 9 / 16 = 202 after truncation.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width * mHeightFactor / mWidthFactor),
                    MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
