/*
 * Animates a view's height from one value to another with ease-in, ease-out timing.
 */
package com.evlanix.valtevo.utils;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public class AnimatorUtil {
    
    public static void animateViewHeight(final View aFadeInView, final int aFromHeight, final int aToHeight, final long aDuration) {
        ValueAnimator va = ValueAnimator.ofInt(aFromHeight, aToHeight);
        // The same LayoutParams object is changed and set again on every frame, so the view must
        // already have layout params when the animation starts.
        final android.view.ViewGroup.LayoutParams layoutParams = aFadeInView.getLayoutParams();
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                int v = (Integer) animation.getAnimatedValue();
                layoutParams.height = v;
                aFadeInView.setLayoutParams(layoutParams);
                aFadeInView.requestLayout();
            }
        });
        va.setInterpolator(new AccelerateDecelerateInterpolator());
        va.setDuration(aDuration);
        va.start();
    }

}
