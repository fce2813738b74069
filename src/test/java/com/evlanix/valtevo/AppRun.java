/*
 * Test driver built on Robolectric. startBackend starts BackendServer on ports 80 and 443 and
 * points the app's host setting at localhost. launch clears PageActivity's static page stack and
 * builds MainActivity. The waiting helpers idle the main looper in a loop until a condition holds.
 * tap and tapItem click only after checking that the target is shown, has a size, lies inside the
 * window and is not covered at its centre.
 */
package com.evlanix.valtevo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evlanix.android.gui.page.PageActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

/**
 * Runs the app as its user does: the backend stand-in on this machine, McApplication pointed at it
 * through its host setting, then MainActivity launched and driven on its main looper.
 */
public final class AppRun {

    public static BackendServer startBackend() throws Exception {
        // A fresh backend: the app keeps no answers of the last one (its cache is static).
        com.evlanix.android.gui.task.DataCacheManager.sTheOne.clear();
        BackendServer server = BackendServer.start(80, 443);
        McApplication app = (McApplication) RuntimeEnvironment.getApplication();
        // Set on the running application's context, so requests made after this go to localhost.
        app.getAppContext().setResource("com.evlanix.net.hostaddr", "localhost");
        return server;
    }

    /** Logs in through the app's own account request, as LoginPage does. */
    public static void loginAs(String phone, String password) throws Exception {
        com.evlanix.valtevo.model.AccountRequest.login(phone, password);
    }

    public static ActivityController<MainActivity> launch() throws Exception {
        // A new launch starts with no pages, as a new process does.
        java.lang.reflect.Field stacks = PageActivity.class.getDeclaredField("mPageStacks");
        stacks.setAccessible(true);
        ((List<?>) stacks.get(null)).clear();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Runs the main looper, letting the background tasks finish, until done says so or timeout. */
    /** The shown page's map once it has its n site markers: the sites come from the backend in the background. */
    static com.baidu.mapapi.map.BaiduMap siteMap(Activity activity, int n) {
        // Fails the test unless the marker count reaches exactly n within the 10000 timeout; a map
        // with more markers keeps waiting.
        com.baidu.mapapi.map.BaiduMap map = ((com.baidu.mapapi.map.MapView) activity.findViewById(R.id.baidu_map_view)).getMap();
        org.junit.Assert.assertTrue("sites on the map", MessagesRun.waitFor(() -> map.getMarkers().size() == n, 10000));
        return map;
    }

    /**
     * Each round idles the main looper, checks done, and sleeps 20 ms so that background threads
     * can post their results. One last idle and check after the deadline gives a condition met at
     * the very end its chance. An exception from done is rethrown wrapped in a RuntimeException.
     */
    public static boolean runUntil(Callable<Boolean> done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (done.call())
                    return true;
                Thread.sleep(20);
            }
            shadowOf(Looper.getMainLooper()).idle();
            return done.call();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static boolean pageShown(final Class<?> pageClass, long timeoutMs) {
        return runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pageClass.isInstance(PageActivity.getCurrentPage());
            }
        }, timeoutMs);
    }

    /**
     * The course page (or the sold-out course page) as its user waits for it before tapping: current,
     * its teacher's name shown and no loading window over it, for half a second on end (the looper's
     * clock runs on meanwhile, as timed loading windows hide).
     */
    public static boolean coursePageShown(final Class<?> pageClass, long timeoutMs) {
        // Another page class, a page with no view yet, or a hidden or empty name all count as not
        // ready.
        return settled(() -> {
            Object page = PageActivity.getCurrentPage();
            View root = pageClass.isInstance(page) ? ((android.app.Fragment) page).getView() : null;
            TextView name = root == null ? null : (TextView) root.findViewById(R.id.teacher_name_text_view);
            return name != null && name.isShown() && name.length() > 0;
        }, timeoutMs);
    }

    /**
     * ready holds and no loading window shows, for half a second on end, as a user waits for a page
     * whose background loads each show and hide their own loading window (the looper's clock runs on).
     */
    static boolean settled(final Callable<Boolean> ready, long timeoutMs) {
        // An array so the lambda can update it. It holds when the current ready stretch began, or
        // 0 while not ready.
        final long[] readySince = {0};
        return MessagesRun.waitFor(() -> {
            if (!ready.call() || loading())
                readySince[0] = 0;
            else if (readySince[0] == 0)
                readySince[0] = System.currentTimeMillis();
            // Any failed check or shown loading window resets the clock. For example, ready at 0
            // ms, a window at 300 ms and ready again at 400 ms succeeds only at about 900 ms.
            return readySince[0] != 0 && System.currentTimeMillis() - readySince[0] >= 500;
        }, timeoutMs);
    }

    /** A loading window shows. */
    static boolean loading() {
        // Only dialogs Robolectric has recorded as shown are examined, and among them only
        // ProgressWindow instances that are still showing count.
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
            if (d instanceof com.evlanix.android.gui.ProgressWindow && d.isShowing())
                return true;
        return false;
    }

    /** The texts a user sees on the activity's window, in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // The walk stops at any hidden view, so the children of a hidden group are never
        // collected.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Texts are trimmed and blank ones skipped; the rest come out with each parent before
            // its children, and children in their order.
            if (text != null && text.toString().trim().length() > 0)
                texts.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                collect(group.getChildAt(i), texts);
        }
    }

    /**
     * Taps a view as its user does: scrolled into view first, as a user scrolls, then it must be
     * shown, of non-zero size and visible inside its window.
     */
    public static boolean tap(View v) {
        scrollIntoView(v);
        // performClick returns false when no click listener ran, and the callers assert against
        // that.
        return v.performClick();
    }

    /** Taps a list's row as its user does (see tap). */
    public static boolean tapItem(AdapterView<?> list, View row, int position, long id) {
        scrollIntoView(row);
        return list.performItemClick(row, position, id);
    }

    static void scrollIntoView(View v) {
        org.junit.Assert.assertNotNull("view to tap", v);
        // Idling before measuring lets pending layout finish, and idling again after the request
        // lets the scroll take effect before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // The view's rectangle as its parent places it, moved by its translation too (the lesson
        // time table places its blocks that way).
        Rect hit = new Rect();
        v.getHitRect(hit);
        // The hit rectangle is in the parent's coordinates, so the parent is asked to show it; a
        // view with no view parent asks for its own bounds.
        if (v.getParent() instanceof View)
            ((View) v.getParent()).requestRectangleOnScreen(hit, true);
        else
            v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        String name = v.toString();
        org.junit.Assert.assertTrue(name + " shown", v.isShown());
        org.junit.Assert.assertTrue(name + " has a size (" + v.getWidth() + "x" + v.getHeight() + ")",
                v.getWidth() > 0 && v.getHeight() > 0);
        org.junit.Assert.assertTrue(name + " inside the window", v.getGlobalVisibleRect(new Rect()));
        int[] at = new int[2];
        v.getLocationInWindow(at);
        View[] cover = new View[2];
        // The probe is the view's centre in window coordinates, e.g. a 100x40 view at (20, 300) is
        // probed at (70, 320).
        findCover(v.getRootView(), v, at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2, cover);
        org.junit.Assert.assertNull(name + " covered at its centre by " + cover[1], cover[1]);
    }

    /**
     * Walks the window's views in drawing order, last drawn on top: cover[0] is set once target is
     * passed (its descendants skipped, its ancestors drawn before it), cover[1] to the last view
     * after it that shows something at (x, y).
     */
    private static void findCover(View view, View target, int x, int y, View[] cover) {
        if (view == target) {
            cover[0] = target;
            return;
        }
        // A hidden or fully transparent view, together with everything below it in the tree, can
        // neither cover the target nor contain it.
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0)
            return;
        Rect r = new Rect();
        // Ancestors of the target are visited before the target is reached, so they never count as
        // covering it, however large they are.
        if (cover[0] != null && view.getGlobalVisibleRect(r) && r.contains(x, y) && showsSomething(view))
            cover[1] = view;
        if (view instanceof ViewGroup) {
            List<View> children = new ArrayList<>();
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                children.add(((ViewGroup) view).getChildAt(i));
            // Sorting by Z puts an elevated child after its flat siblings, just as it is drawn
            // last.
            children.sort((a, b) -> Float.compare(a.getZ(), b.getZ()));   // stable: same Z keeps child order
            for (View child : children)
                findCover(child, target, x, y, cover);
        }
    }

    /** A background, a click, a text or an image; not a bare container that only lays out its children. */
    private static boolean showsSomething(View v) {
        android.graphics.drawable.Drawable bg = v.getBackground();
        // A clickable view counts even when it draws nothing, because it would take the touch. A
        // background counts only when its current drawable is not fully transparent.
        return v.isClickable() || bg != null && bg.getCurrent() != null && bg.getCurrent().getOpacity() != android.graphics.PixelFormat.TRANSPARENT
                || v instanceof TextView && ((TextView) v).getText().length() > 0
                || v instanceof android.widget.ImageView && ((android.widget.ImageView) v).getDrawable() != null;
    }

    public static File screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // max(1, …) keeps createBitmap from failing on a window that has not been laid out and
        // still has zero size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // mkdirs creates any missing folders and does nothing when they exist. The quality value
        // of 100 has no effect on lossless PNG.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
