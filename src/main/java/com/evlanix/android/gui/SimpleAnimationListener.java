/*
 * Adapter with no-op callbacks: subclass it and override only the animation events of interest,
 * e.g. onAnimationEnd to chain work after an animation.
 */
package com.evlanix.android.gui;

import android.view.animation.Animation;

/**
 * AnimationListener with empty methods, so users override only what they need.
 */
public class SimpleAnimationListener implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
