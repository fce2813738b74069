package com.evlanix.valtevo;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlanix.android.gui.BlockDialog;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * The app's modal dialogs (BlockDialog) for the account tests. A modal runs a nested Looper.loop()
 * on the main thread, which Robolectric's paused main looper (the test's own thread) cannot leave.
 * This shows the dialog as the app does, keeps the texts the user sees, taps the view a test asked
 * for with {@link #tap} (none queued: the user cancels) and returns what the dialog's own click
 * handling gives. Use with {@code @Config(shadows = AccountModal.class, instrumentedPackages =
 * AccountModal.CLASS)}: only BlockDialog is instrumented, so the rest of the app keeps the real clock.
 */
@Implements(BlockDialog.class)
public class AccountModal {
    static final String CLASS = "com.evlanix.android.gui.BlockDialog";
    static final Deque<Integer> taps = new ArrayDeque<>();
    static final List<List<String>> shown = new ArrayList<>();

    @RealObject BlockDialog real;

    /** The next modal's answer: the view with this id is clicked. */
    static void tap(int viewId) {
        taps.add(viewId);
    }

    /** All texts of the modals shown so far, in order. */
    static List<String> texts() {
        List<String> all = new ArrayList<>();
        for (List<String> t : shown) all.addAll(t);
        return all;
    }

    @Implementation
    protected int doModalOnUiThread() throws Exception {
        set("mResult", -3);
        set("mHandler", new Handler(Looper.getMainLooper()));
        Dialog d = (Dialog) call("makeDialogImpl");
        if (d == null || !real.isSafeToCallUi()) return -3;
        d.show();
        List<String> texts = new ArrayList<>();
        collect(d.getWindow().getDecorView(), texts);
        shown.add(texts);
        Integer id = taps.poll();
        View v = id == null ? null : d.findViewById(id);
        if (v != null) v.performClick();
        call("onClosed");
        set("mDialog", null);
        set("mHandler", null);
        d.dismiss();
        return (Integer) field("mResult").get(real);
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            if (t != null && t.toString().trim().length() > 0) texts.add(t.toString().trim());
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }

    private static Field field(String name) throws Exception {
        Field f = BlockDialog.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private void set(String name, Object v) throws Exception {
        field(name).set(real, v);
    }

    private Object call(String name) throws Exception {
        Method m = null;
        for (Class<?> c = real.getClass(); m == null && c != null; c = c.getSuperclass()) {
            try { m = c.getDeclaredMethod(name); } catch (NoSuchMethodException ignored) { }
        }
        m.setAccessible(true);
        return m.invoke(real);
    }
}
