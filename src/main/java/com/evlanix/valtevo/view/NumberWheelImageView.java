/*
 * Selects a level of a level-list drawable to show a number, with the level taken modulo twenty.
 * setNumber either jumps straight to that level or runs a short animator whose frames each set an
 * intermediate level. Any animation still running is cancelled first, so only one animator drives
 * the drawable at a time.
 */
package com.evlanix.valtevo.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.LevelListDrawable;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.evlanix.valtevo.R;

/**
 * Number Wheel Image Component
 * Show a Number to users, optionally with a wheel animation when it changes.
 */

public class NumberWheelImageView extends ImageView {
    /**
     * Numbers are reduced modulo this value before becoming a level, so 23 selects level 3.
     */
    private static final int MAX_LEVEL = 20;
    LevelListDrawable levelListDrawable;
    ValueAnimator valueAnimator;
    private final static int ANIMATION_DURATION = 80;

    public NumberWheelImageView(Context context) {
        this(context, null);
    }

    public NumberWheelImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberWheelImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initThis();
    }

    private void initThis() {
        setScaleType(ImageView.ScaleType.FIT_CENTER);
        setImageResource(R.drawable.ic_number_wheel);
        // The image resource must be a level-list drawable, or this cast throws.
        levelListDrawable = (LevelListDrawable) getDrawable();
    }

    public void setNumber(int number, boolean isAnimated) {
        if (isAnimated) {
            // Starts from the level currently shown, which may be partway through an earlier
            // animation.
            int start = getLevel();
            // The animator walks the ints between start and end directly, so going from 18 to 3
            // steps back through 17 down to 4 rather than wrapping past 19.
            int end = number % MAX_LEVEL;
            cancelAnimation();
            valueAnimator = getDefaultAnimator(start, end);
            valueAnimator.start();
        } else {
            setLevel(number % MAX_LEVEL);
        }
    }

    private void setLevel(int level) {
        if (null != levelListDrawable) levelListDrawable.setLevel(level);
    }

    private void cancelAnimation() {
        if (null != valueAnimator) valueAnimator.cancel();
    }

    private int getLevel() {
        return null == levelListDrawable ? 0 : levelListDrawable.getLevel();
    }

    private ValueAnimator getDefaultAnimator(int start, int end) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.setDuration(ANIMATION_DURATION);
        // Factor 1 gives the standard decelerate curve, so the wheel slows as it nears the target
        // level.
        animator.setInterpolator(new DecelerateInterpolator(1));
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setLevel((Integer) animation.getAnimatedValue());
            }
        });
        return animator;
    }
}
