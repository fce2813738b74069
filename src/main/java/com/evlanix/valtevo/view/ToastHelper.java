/*
 * An AndroidAnnotations bean that shows short toasts from a string resource or a literal message
 * through its injected root context. Both overloads switch to the UI thread; with REUSE
 * propagation, a call already on that thread runs at once instead of being posted.
 */
package com.evlanix.valtevo.view;

import android.content.Context;
import android.widget.Toast;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;

/**
 * Short toasts for a component, injected with @Bean. Safe to call from any thread.
 */
@EBean
public class ToastHelper {

    /**
     * Filled in by AndroidAnnotations with the context of the component this bean is injected
     * into.
     */
    @RootContext
    Context context;

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void showToast(int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
