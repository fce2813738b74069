/*
 * Rating bar preset with three distinct filled-star drawables and matching blank ones, using the
 * RTL direction and multi-selection mode, with a minimum value of 1.
 */
package com.evlanix.valtevo.view;

import android.content.Context;
import android.util.AttributeSet;

import com.evlanix.valtevo.R;

public class StarRatingBar extends RatingBar{
    public StarRatingBar(Context context) {
        this(context, null);
    }

    public StarRatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StarRatingBar(Context context, AttributeSet attrs, int defStyle) {
        // defStyle is not forwarded; 0 is always passed to the superclass.
        super(context, attrs, 0);

        setDirection(Direction.RTL);
        setStateDrawablesResID(new int[]{R.drawable.icon_star_1, R.drawable.icon_star_2, R.drawable.icon_star_3}, new int[]{R.drawable.icon_star_blank, R.drawable.icon_star_blank, R.drawable.icon_star_blank});
        setSingleSelectionMode(false);
        setMinValue(1);
    }
}
