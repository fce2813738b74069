/*
 * Shows a web page in a WebView whose JavaScript can call back into native code through two bridge
 * objects. showWebPage creates and pushes the page, storing the title and path before the views
 * exist. The after-views hook then configures the WebView and loads the stored path. setUrlString
 * reloads at once if the WebView is already bound. When the page script asks for login, a task is
 * queued with PendingLoginTask and the login check runs; once logged in, that task opens a new
 * page of this type at an address built from the script's arguments.
 */
package com.evlanix.valtevo.gui.page;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.android.net.HttpClient;
import com.evlanix.android.utils.T;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.interfaces.js.AudioPlayControlInterfaces;
import com.evlanix.valtevo.interfaces.js.CommonNativeInterfaces;
import com.evlanix.valtevo.model.AccountRequest;
import com.evlanix.valtevo.task.CheckLoginTask;
import com.evlanix.valtevo.task.PendingLoginTask;
import com.evlanix.net.JSONUtility;
import com.evlanix.net.SimpleWebViewClient;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment
public class LevelTestPage extends ActionBarPage
{
    int titleResId = 0;
    @ViewById(R.id.webView)
    WebView webView;
    String urlString;

    /**
     * Static, so every instance of the page shares this one client object.
     */
    static WebViewClient client = new SimpleWebViewClient();

    @Override
    public View onCreatePageView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        getActivity().setTitle(R.string.lvl_test_page_title);
        return inflater.inflate(R.layout.fragment_level_test, null);
    }

    @AfterViews
    protected void updateContent()
    {
        PendingLoginTask.execOnceNow();

        WebSettings webSettings = webView.getSettings();
        // Every load bypasses the cache, and JavaScript plus DOM storage are enabled so the page
        // script and the bridge objects below can work.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        webView.setWebViewClient(client);

        CommonNativeInterfaces commonNativeInterfaces = new CommonNativeInterfaces();
        commonNativeInterfaces.setOnLoginCalledInterface(onLoginCalledInterface);
        // The names given here are the global objects the page's JavaScript calls; they are
        // registered before loadUrl so they are present on the page that load starts.
        webView.addJavascriptInterface(commonNativeInterfaces, "nativeInterfaces");
        webView.addJavascriptInterface(new AudioPlayControlInterfaces(), "audioCtrlInterfaces");

        // The path stored by setUrlString is passed through HttpClient.createUrl before loading,
        // as in setUrlString itself.
        String url = HttpClient.createUrl(urlString);
        webView.loadUrl(url);
    }

    CommonNativeInterfaces.OnLoginCalledInterface onLoginCalledInterface = new CommonNativeInterfaces.OnLoginCalledInterface()
    {
        @Override
        public void onLoginCalled(final String redirectTo, final String paramJson, boolean forceLogin)
        {
            // The runnable is queued before the login check starts, and it tests isLoggedIn itself
            // when it runs, showing a message instead of a page while still logged out.
            PendingLoginTask.addTask(100, new Runnable()
            {
                public void run()
                {
                    if (AccountRequest.isLoggedIn())
                    {
                        StringBuilder requestBuilder = new StringBuilder("/mobile/exam/app/index.html#");
                        // redirectTo and the query are added only together: with paramJson null or
                        // blank the page opens at the bare index path even if redirectTo is set.
                        // Example: redirectTo "result" with paramJson {"id":3} gives
                        // "/mobile/exam/app/index.html#result?" followed by the query-string form
                        // of that JSON.
                        if (null != paramJson && !TextUtils.isEmpty(paramJson.trim()))
                        {
                            requestBuilder.append(redirectTo).append('?')
                                    .append(JSONUtility.jsonStringToQueryParamString(paramJson));
                        }
                        Log.d("AAA", "redirectTo:" + HttpClient.createUrl(requestBuilder.toString()));
                        showWebPage(R.string.lvl_test_page_title,HttpClient.createUrl(requestBuilder.toString()));

                    } else
                    {
                        T.showLong("您取消了登录, 水平测试结果将不会上传!");
                    }
                }
            });

            CheckLoginTask.checkAndJumpToLoginPage(false,false);
        }
    };

    public void setUrlString(String urlString)
    {
        this.urlString = urlString;
        // Before the views are bound webView is null, so the path is only stored and updateContent
        // loads it later.
        if (null != webView)
        {
            webView.loadUrl(HttpClient.createUrl(this.urlString));
        }
    }

    public void setTitleResId(int titleResId)
    {
        this.titleResId = titleResId;

        // Before the title view exists only the field keeps the value.
        if (null != getTitleTextView())
        {
            getTitleTextView().setText(titleResId);
        }
    }

    public static void showWebPage(int titleResId,String url)
    {
        // An empty or null URL opens nothing. LevelTestPage_ is the AndroidAnnotations subclass
        // that injects the WebView and calls updateContent; creating the plain class would skip
        // both.
        if (!TextUtils.isEmpty(url)) {
            LevelTestPage page = new LevelTestPage_();
            page.setTitleResId(titleResId);
            page.setUrlString(url);
            PageActivity.setPage(page, true);
        }
    }
}
