/*
 * No-op page change listener; a subclass overrides just the callbacks it needs, such as
 * onPageSelected, and inherits empty bodies for the rest.
 */
package com.evlanix.android.gui;

import android.support.v4.view.ViewPager;

/**
 * ViewPager.OnPageChangeListener with empty methods, so users override only what they need.
 */
public class SimpleOnPageChangeListener implements ViewPager.OnPageChangeListener {
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
