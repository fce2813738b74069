/*
 * Hosts pages inside a layout that wraps the page container in a drawer layout with left and right
 * drawer containers. The inner DrawerController owns the drawer, its ActionBarDrawerToggle and a
 * binding from each side to a CompoundButton, and pages reach it through the DrawerPageController
 * interface. Drawer open and close events update the bound button and one optional listener, and
 * checking a bound button opens or closes its drawer. Every page push or pop closes and locks both
 * drawers, so a page that wants a drawer must unlock it itself. When state is restored, the top
 * page's root fragment is put back into the container.
 */
package com.evlanix.android.gui.page;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.evlanix.android.R;
import com.evlanix.android.gui.DrawerLayoutForOnTouchedView;

import java.util.HashMap;
import java.util.Map;

/**
 * 带DrawerLayout的PageActivity
 */
public class DrawerPageActivity extends PageActivity {
    /**
     * This is created in onCreate, and the lifecycle and stack overrides below depend on it.
     */
    DrawerController mDrawerController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_frament_container_with_drawer);

        initDrawerLayout();

        // When restoring with pages on the stack, the fragment the framework restored into the
        // container is removed first, so the top page's root fragment can take its place.
        if (null != savedInstanceState && 0 < mPageStacks.size()) {
            Fragment f = getFragmentManager().findFragmentById(R.id.container);
            if (null != f) {
                getFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
                // This runs the removal at once, before the replace is queued.
                getFragmentManager().executePendingTransactions();
            }
            getFragmentManager().beginTransaction().replace(R.id.container, mPageStacks.get(mPageStacks.size() - 1).getRootFragment()).commit();
        }
    }

    /**
     * These casts require the layout's views to be of these types.
     */
    private void initDrawerLayout() {
        DrawerLayoutForOnTouchedView drawer = (DrawerLayoutForOnTouchedView) findViewById(R.id.drawer_layout);
        ViewGroup leftDrawerContainer = (FrameLayout) findViewById(R.id.left_meneu_drawer);
        ViewGroup RightDrawerContainer = (FrameLayout) findViewById(R.id.right_meneu_drawer);

        mDrawerController = new DrawerController(drawer, leftDrawerContainer, RightDrawerContainer);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // This syncs the toggle indicator with the drawer state after restoration and again after
        // a configuration change.
        mDrawerController.syncToggleState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerController.syncToggleState();
    }

    @Override
    protected void addPageToStack(ActivityPage page) {
        super.addPageToStack(page);
        clearAllDrawers();
    }

    @Override
    protected void removePageFromStack(ActivityPage page) {
        super.removePageFromStack(page);
        clearAllDrawers();
    }

    private void clearAllDrawers() {
        mDrawerController.closeDrawers();
        // Both sides are locked closed, so the user cannot swipe a drawer open until the current
        // page unlocks it.
        mDrawerController.lockAllDrawer();
    }

    public DrawerPageController getDrawerController() {
        return mDrawerController;
    }

    public class DrawerController implements DrawerPageController {
        public DrawerController(DrawerLayoutForOnTouchedView drawer, ViewGroup left, ViewGroup right) {
            mDrawer = drawer;
            mLeftDrawerContainer = left;
            mRightDrawerContainer = right;
            // The toggle's open and close callbacks forward the drawer view to
            // invokeDrawerOpenStatusChanged.
            mToggle = new ActionBarDrawerToggle(
                    DrawerPageActivity.this, mDrawer,
                    R.drawable.ic_drawer,
                    R.string.drawer_open,
                    R.string.drawer_close
            ) {
                @Override
                public void onDrawerClosed(View view) {
                    invokeDrawerOpenStatusChanged(view, false);
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    invokeDrawerOpenStatusChanged(drawerView, true);
                }
            };
            mDrawer.setDrawerListener(mToggle);
        }

        private DrawerLayoutForOnTouchedView mDrawer;
        private ActionBarDrawerToggle mToggle;
        //左侧抽屉
        private ViewGroup mLeftDrawerContainer;
        //右侧抽屉
        private ViewGroup mRightDrawerContainer;

        /**
         * Each side holds one button. Binding a second button to the same side replaces the map
         * entry, but the earlier button keeps its listener, and its later changes match no entry.
         */
        @SuppressLint("UseSparseArrays")
        Map<DrawGravity, CompoundButton> mDrawerBindListersMap = new HashMap<>();
        DrawerPageController.OnDawerOpenStatusChangedListener mOnDawerOpenStatusChangedListener;

        public void syncToggleState() {
            mToggle.syncState();
        }

        public void lockAllDrawer() {
            mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        /**
         * 先关闭所有抽屉再打开指定抽屉
         */
        @Override
        public void openDrawer(DrawGravity gravity) {
            // Only one drawer is open at a time, because the other one is closed first.
            closeAllDrawers();
            mDrawer.openDrawer(gravity.toInt());
        }

        /**
         * 此方法不会解锁被关闭的DAWER
         */
        @Override
        public void closeDrawer(DrawGravity gravity) {
            mDrawer.closeDrawer(gravity.toInt());
        }

        @Override
        public void closeAllDrawers() {
            mDrawer.closeDrawers();
        }

        /**
         * This has the same effect as closeAllDrawers and is used by the activity's
         * clearAllDrawers.
         */
        public void closeDrawers() {
            mDrawer.closeDrawers();
        }

        @Override
        public void unLockAllDrawers() {
            mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }

        @Override
        public void unLockDrawer(DrawGravity gravity) {
            // This lock targets one side through that side's container view.
            mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, getDrawer(gravity));
        }

        @Override
        public void bindDrawerWithCompoundButton(DrawGravity gravity, CompoundButton button) {
            mDrawerBindListersMap.put(gravity, button);
            button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    invokeCompoundButtonStatusChanged(buttonView, isChecked);
                }
            });
        }

        @Override
        public void setDrawerView(View v, FrameLayout.LayoutParams layoutParams, DrawGravity gravity) {
            // Any gravity other than LEFT selects the right container.
            addDrawerForContainer(getDrawer(gravity), v, layoutParams);
        }

        @Override
        public void setLeftDrawerView(View v, FrameLayout.LayoutParams layoutParams) {
            addDrawerForContainer(mLeftDrawerContainer, v, layoutParams);
        }

        @Override
        public void setRightDrawerView(View v, FrameLayout.LayoutParams layoutParams) {
            addDrawerForContainer(mRightDrawerContainer, v, layoutParams);
        }

        @Override
        public void setOnDawerOpenStatusChangedListener(OnDawerOpenStatusChangedListener onDawerOpenStatusChangedListener) {
            mOnDawerOpenStatusChangedListener = onDawerOpenStatusChangedListener;
        }

        @Override
        public boolean isLocked(DrawGravity gravity) {
            // Every mode other than unlocked counts as locked, including locked open.
            return !(DrawerLayout.LOCK_MODE_UNLOCKED == mDrawer.getDrawerLockMode(gravity.toInt()));
        }


        /**
         * A null view throws. Any existing child is removed, so a container holds at most one
         * drawer view, and null params default to MATCH_PARENT in both directions.
         */
        private void addDrawerForContainer(ViewGroup container, View v, FrameLayout.LayoutParams layoutParams) {
            if (null == v) {
                throw new RuntimeException("add view can't be null!");
            }
            if (container.getChildCount() > 0) {
                container.removeAllViews();
            }

            container.addView(v, null == layoutParams ? generateDefaultLayoutParams() : layoutParams);
        }

        /**
         * This finds the side or sides bound to the changed button. A locked side ignores the
         * change, and an unlocked side opens on checked and closes on unchecked.
         */
        private void invokeCompoundButtonStatusChanged(CompoundButton buttonView, boolean isChecked) {
            for (Map.Entry<DrawGravity, CompoundButton> entry : mDrawerBindListersMap.entrySet()) {
                if (entry.getValue().equals(buttonView)) {
                    if (!isLocked(entry.getKey())) {
                        if (isChecked)
                            openDrawer(entry.getKey());
                        else
                            closeDrawer(entry.getKey());
                    }
                }
            }
        }

        /**
         * setChecked calls the button's listener only when its state actually changes. An open or
         * close that already matches the button therefore does not loop back into openDrawer or
         * closeDrawer.
         */
        private void invokeDrawerOpenStatusChanged(View view, boolean isOpen) {
            CompoundButton compoundButton = mDrawerBindListersMap.get(getGravityByView(view));

            if (null != compoundButton) {
                compoundButton.setChecked(isOpen);
            }

            if (null != mOnDawerOpenStatusChangedListener) {
                try {
                    // Exceptions from the listener are swallowed so that they cannot break the
                    // drawer callback.
                    mOnDawerOpenStatusChangedListener.OnDawerOpenStatusChanged(getGravityByView(view), isOpen);
                } catch (Exception ignored) {
                }
            }
        }

        private DrawGravity getGravityByView(View v) {
            // Any view other than the left container counts as RIGHT.
            return v == mLeftDrawerContainer ? DrawGravity.LEFT : DrawGravity.RIGHT;
        }


        private ViewGroup getDrawer(DrawGravity gravity) {
            if (gravity == DrawGravity.LEFT)
                return mLeftDrawerContainer;
            return mRightDrawerContainer;
        }


        private FrameLayout.LayoutParams generateDefaultLayoutParams() {
            return new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
        }

        @Override
        public DrawerLayout getDrawerLayout() {
            return mDrawer;
        }

        @Override
        public boolean isDrawerOpening(DrawGravity gravity) {
            return mDrawer.isDrawerOpen(gravity.toInt());
        }
    }


    public interface DrawerPageController {
        void openDrawer(DrawGravity gravity);

        void closeDrawer(DrawGravity gravity);

        void closeAllDrawers();

        void unLockAllDrawers();

        void unLockDrawer(DrawGravity gravity);

        /**
         * 使抽屉和指定开关联动
         */
        void bindDrawerWithCompoundButton(DrawGravity gravity, CompoundButton button);

        void setDrawerView(View v, FrameLayout.LayoutParams lp, DrawGravity gravity);

        void setLeftDrawerView(View v, FrameLayout.LayoutParams lp);

        void setRightDrawerView(View v, FrameLayout.LayoutParams lp);

        void setOnDawerOpenStatusChangedListener(OnDawerOpenStatusChangedListener onDawerOpenStatusChangedListener);

        /**
         * 获取指定一侧drawer是否打开
         */
        boolean isDrawerOpening(DrawGravity gravity);

        boolean isLocked(DrawGravity gravity);

        interface OnDawerOpenStatusChangedListener {
            void OnDawerOpenStatusChanged(DrawGravity DrawGravity, boolean isOpen);
        }

        @Deprecated
        DrawerLayout getDrawerLayout();
    }

    /**
     * Each value wraps the matching Gravity constant, which toInt passes to DrawerLayout.
     */
    public enum DrawGravity {
        LEFT(Gravity.LEFT),
        RIGHT(Gravity.RIGHT);

        DrawGravity(int gravity) {
            this.gravity = gravity;
        }

        final int gravity;

        public int toInt() {
            return gravity;
        }

    }
}
