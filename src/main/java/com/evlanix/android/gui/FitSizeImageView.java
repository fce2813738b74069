/*
 * Adjusts only measurement. The width from the normal ImageView pass is kept, and the height is
 * derived from it by the two factors, which are read from XML or set by setFactor.
 */
package com.evlanix.android.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evlanix.android.R;

/**
 * ImageView whose height follows its width by widthFactor:heightFactor. Without both factors it
 * measures like a plain ImageView.
 */
public class FitSizeImageView extends ImageView {
    protected float mWidthFactor = 0;
    protected float mHeightFactor = 0;

    public FitSizeImageView(Context context) {
        this(context, null);
    }

    public FitSizeImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FitSizeImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FitSizeImageView);
        mWidthFactor = a.getFloat(R.styleable.FitSizeImageView_widthFactor, 0);
        mHeightFactor = a.getFloat(R.styleable.FitSizeImageView_heightFactor, 0);
        a.recycle();
    }

    public void setFactor(float widthFactor, float heightFactor) {
        mWidthFactor = widthFactor;
        mHeightFactor = heightFactor;
        // requestLayout makes a new ratio take effect at the next measure pass.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mWidthFactor > 0 && mHeightFactor > 0) {
            int width = getMeasuredWidth();
            // Height is width times heightFactor over widthFactor, truncated; e.g. width 300 with
            // factors 4 and 3 gives 225. The height spec from the parent is not consulted.
            setMeasuredDimension(width, (int) (width * mHeightFactor / mWidthFactor));
        }
    }
}
