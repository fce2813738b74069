/*
 * Every constructor runs the same setup, which turns on JavaScript and DOM storage except in the
 * layout editor's preview. callJsFunction builds a call expression from a function name and string
 * arguments, quoting each argument with JSONObject.quote. It evaluates the call on the main
 * thread: directly when already there, otherwise through a handler on the main looper.
 */
package com.evlanix.valtevo.view.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * WebView with JavaScript (and DOM storage) on, so that pages can use the native interfaces the
 * app adds, and native code can call back into the page with callJsFunction.
 */
public class JsEnabledWebView extends WebView {

    public JsEnabledWebView(Context context) {
        super(context);
        init();
    }

    public JsEnabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public JsEnabledWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        // Skipped in the layout editor's preview, where no page runs.
        if (isInEditMode())
            return;
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }

    /**
     * Calls the page's function with the parameters as JavaScript strings, e.g. ("cb", "wx", "0")
     * runs cb("wx","0"). Runs on the UI thread; the function's result is ignored.
     */
    public void callJsFunction(String function, String... parameters) {
        // The function name is added unquoted, so it can be a dotted path such as an object's
        // method. A null array gives an empty call such as cb().
        StringBuilder script = new StringBuilder(function).append('(');
        if (parameters != null) {
            for (int i = 0; i < parameters.length; i++) {
                if (i > 0)
                    script.append(',');
                // Quoted and escaped as a JSON string, which is also a JavaScript string literal.
                script.append(JSONObject.quote(parameters[i]));
            }
        }
        script.append(')');
        final String js = script.toString();
        // evaluateJavascript must run on the WebView's thread, normally the main thread, hence
        // this check and the post.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateJavascript(js, null);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    evaluateJavascript(js, null);
                }
            });
        }
    }
}
