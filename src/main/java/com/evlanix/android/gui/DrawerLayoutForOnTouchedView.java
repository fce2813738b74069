/*
 * Changes only interception. The drawer layout keeps its own handling but stops taking gestures
 * away from children while no drawer is on screen.
 */
package com.evlanix.android.gui;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;

/**
 * DrawerLayout that leaves touches to the touched view while its drawers are closed: it only
 * handles (e.g. as an edge swipe) what no child consumes. With a drawer showing it behaves as a
 * plain DrawerLayout.
 */
public class DrawerLayoutForOnTouchedView extends DrawerLayout {

    public DrawerLayoutForOnTouchedView(Context context) {
        super(context);
    }

    public DrawerLayoutForOnTouchedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawerLayoutForOnTouchedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false lets the child that gets the gesture keep all of it. A drawer partly
        // dragged into view counts as visible, so interception resumes then.
        if (!isDrawerVisible(Gravity.LEFT) && !isDrawerVisible(Gravity.RIGHT)) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
