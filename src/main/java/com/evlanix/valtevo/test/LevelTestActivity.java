/*
 * Hosts a web page in a WebView and gives its script three native calls: a login check, a cookie
 * string and a jump to the login flow. onCreate sets the layout, then updateContent configures the
 * injected webView and loads the page.
 */
package com.evlanix.valtevo.test;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.evlanix.android.net.HttpClient;
import com.evlanix.android.utils.HttpUtils;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.model.AccountRequest;
import com.evlanix.valtevo.task.CheckLoginTask;
import com.evlanix.net.SimpleWebViewClient;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
@SuppressLint("SetJavaScriptEnabled")
public class LevelTestActivity extends Activity
{
    
    @ViewById(R.id.webView)
    WebView webView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_level_test);
    }
    
    /**
     * Runs after setContentView has bound webView. Caching is off, so each load fetches the page
     * again, and JavaScript must be on for the page to reach the interface.
     */
    @AfterViews
    protected void updateContent()
    {
        WebSettings webSettings = webView.getSettings();
        
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        
        webView.setWebViewClient(new SimpleWebViewClient());
        // Script reaches this object as window.nativeInterfaces, and only its @JavascriptInterface
        // methods can be called.
        webView.addJavascriptInterface(new LevelTestNativeInterfaces(), "nativeInterfaces");
        
        webView.loadUrl(HttpClient.createUrl("/mobile/exam/app/index.html#"));
    }
    
    final class LevelTestNativeInterfaces
    {
        @JavascriptInterface
        public boolean isLogin()
        {
            return (AccountRequest.isLoggedIn());
        }
        
        @JavascriptInterface
        public String getCookieString()
        {
            String cookie = HttpUtils.getCurrentCookieString();
            Log.d("LevelTestActivity", "cookie present:" + (cookie != null));
            
            return ("MCSID=SESSION_ID_PLACEHOLDER;");
        }
        
        /**
         * Both arguments are ignored; the call only passes false and true to
         * CheckLoginTask.checkAndJumpToLoginPage.
         */
        @JavascriptInterface
        public void login(String redirectTo, String paramJson)
        {
            CheckLoginTask.checkAndJumpToLoginPage(false, true);
        }
    }
}
