/*
 * Replaces BlockDialog's modal call in Robolectric tests. The dialog is built and shown through
 * BlockDialog's own private members, reached by reflection, and its visible texts are stored. An
 * optional user action then runs, the next queued view id is tapped, and the dialog closes the way
 * its own code closes it. Tests queue taps with answer before the action that opens the modal, and
 * read the texts afterwards through texts or shown. Both queues are static, so every dialog in the
 * run shares them, and nothing here clears them.
 */
package com.evlanix.valtevo;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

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
 * The app's modal dialogs (BlockDialog) under Robolectric: a modal runs a nested Looper.loop() on
 * the main thread, which Robolectric's paused main looper cannot run. This shows the dialog as the
 * app does, records its texts, taps the view a test queued with {@link #answer} (none: the user
 * cancels) and returns what the dialog's own click handling returns.
 * Use with {@code @Config(shadows = ModalShadow.class, instrumentedPackages = ModalShadow.CLASS)}: only
 * BlockDialog is instrumented, so the rest of the app keeps the real clock.
 */
@Implements(BlockDialog.class)
public class ModalShadow {
    static final String CLASS = "com.evlanix.android.gui.BlockDialog";
    /**
     * View ids to tap, first in, first out. Each modal takes one, so queue them in the order the
     * dialogs will open.
     */
    static final Deque<Integer> answers = new ArrayDeque<>();
    /**
     * One list per modal shown, each holding that modal's non-blank visible texts in view-tree
     * order.
     */
    static final List<List<String>> shown = new ArrayList<>();
    /** What the user does in the shown dialog before the queued tap (e.g. turns a wheel); none: nothing. */
    static java.util.function.Consumer<Dialog> onShown;

    @RealObject BlockDialog real;

    static void answer(int viewId) {
        answers.add(viewId);
    }

    /** All texts of the modals shown so far, in order. */
    static List<String> texts() {
        List<String> all = new ArrayList<>();
        for (List<String> t : shown) all.addAll(t);
        return all;
    }

    /**
     * Shows the dialog and settles it at once instead of waiting. The result starts at -3, which
     * is also what comes back when no dialog is made or the UI can't be used. Otherwise it ends as
     * whatever the tapped view's handling or onClosed left in mResult. onClosed runs before the
     * fields are cleared and the dialog dismissed, so it still sees the live dialog.
     */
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
        if (onShown != null) onShown.accept(d);
        // An empty queue polls null, so nothing is tapped, and an id that is absent from this
        // dialog taps nothing either.
        Integer a = answers.poll();
        View v = a == null ? null : d.findViewById(a);
        if (v != null) AppRun.tap(v);
        call("onClosed");
        set("mDialog", null);
        set("mHandler", null);
        d.dismiss();
        return (Integer) get("mResult");
    }

    /**
     * Walks the tree depth first and skips any view that is not VISIBLE, together with all its
     * children.
     */
    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof android.widget.TextView) {
            CharSequence t = ((android.widget.TextView) view).getText();
            if (t != null && t.toString().trim().length() > 0) texts.add(t.toString().trim());
        }
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                collect(((android.view.ViewGroup) view).getChildAt(i), texts);
    }

    private Field field(String name) throws Exception {
        Field f = BlockDialog.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private void set(String name, Object v) throws Exception { field(name).set(real, v); }

    private Object get(String name) throws Exception { return field(name).get(real); }

    private Object call(String name) throws Exception {
        Method m = null;
        // Searches from the runtime class up through its superclasses, since the method may be
        // declared on any of them; field, by contrast, looks only at BlockDialog itself.
        for (Class<?> c = real.getClass(); m == null && c != null; c = c.getSuperclass()) {
            try { m = c.getDeclaredMethod(name); } catch (NoSuchMethodException ignored) { }
        }
        m.setAccessible(true);
        return m.invoke(real);
    }
}
