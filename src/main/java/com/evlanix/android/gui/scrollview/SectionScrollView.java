/*
 * Lays its children out vertically and finds the first ScrollView among them on demand, by a
 * depth-first search in child order. The result is cached. The search runs again only when nothing
 * is cached or the cached view has lost its parent. A ScrollView added while the cached one is
 * still attached is therefore not picked up.
 */
package com.evlanix.android.gui.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Vertical layout of sections of which one scrolls: the sections before it (a header, say) stay
 * in place. getScrollView() gives the scrolling section, the first ScrollView inside.
 */
public class SectionScrollView extends LinearLayout {
    private ScrollView mScrollView;

    public SectionScrollView(Context context) {
        this(context, null);
    }

    public SectionScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SectionScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
    }

    /**
     * Null until a ScrollView has been added.
     */
    public ScrollView getScrollView() {
        // A view removed from its parent has no parent, which triggers a new search.
        if (mScrollView == null || mScrollView.getParent() == null) {
            mScrollView = findScrollView(this);
        }
        return mScrollView;
    }

    private static ScrollView findScrollView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Checked before descending, so an outer ScrollView wins over one nested inside it.
            if (child instanceof ScrollView) {
                return (ScrollView) child;
            }
            if (child instanceof ViewGroup) {
                ScrollView found = findScrollView((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
