/*
 * Recycles page views through a stack: destroyItem parks removed views, and instantiateItem reuses
 * the most recent one before asking generateView, so generateView's position is only the first one
 * that view shows.
 */
package com.evlanix.valtevo.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * PagerAdapter whose pages are built by generateView and filled by bindView. Pages taken out of
 * the pager are kept and bound again for later positions, and every page is rebound after
 * notifyDataSetChanged.
 */
public abstract class CommonPagerAdapter extends PagerAdapter {
    private final List<View> mRecycledViews = new ArrayList<View>();

    public abstract View generateView(int position);

    public abstract void bindView(View view, int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A reused view may have shown any position, so bindView must set every part of it.
        View view = mRecycledViews.isEmpty() ? generateView(position) : mRecycledViews.remove(mRecycledViews.size() - 1);
        bindView(view, position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        mRecycledViews.add(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and re-instantiate every page on
        // notifyDataSetChanged, which is what rebinds them.
        return POSITION_NONE;
    }
}
