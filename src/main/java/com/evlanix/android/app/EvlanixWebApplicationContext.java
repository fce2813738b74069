/*
 * Resolves named resources through the parent lookup, and on a miss for the HTTP client key builds
 * a default HttpClient and caches it in the shared resource map so that later lookups find it. The
 * string constants are the keys callers pass in.
 */
package com.evlanix.android.app;

import android.util.Log;

import com.evlanix.android.net.HttpClient;

public class EvlanixWebApplicationContext extends EvlanixDefaultApplicationImpl {
    public final static String RES_MAIN_ACTIVITY_CLASS = "com.evlanix.app.mainactivity.classname";
    public final static String RES_3RD_ANALYTICS_ENGINE = "com.evlanix.app.3rd.anylyticsengine";
    public final static String RES_LOGIN_PAGE = "com.evlanix.net.loginpage";
    public final static String RES_COOKIE_KEY_HEADER = "com.evlanix.net.cookie.keyheader";
    public final static String RES_HTTP_CLIENT = "com.evlanix.net.HttpClient";
    public final static String RES_HTTP_CLIENT_URL_CREATOR = "com.evlanix.net.HttpClientUrlCreator";
    public final static String RES_HOST_ADDR = "com.evlanix.net.hostaddr";
    public final static String RES_VERSION_CHECKING_URL = "com.evlanix.net.versionurl";
    public final static String RES_UPGRADE_URL = "com.evlanix.net.upgradeurl";
    public final static String RES_BUG_REPORT_URL = "com.evlanix.net.bugreporturl";
    public final static String RES_USER_LOCALE = "com.evlanix.net.locale";

    /**
     * The HTTP client is built on first request only. A construction failure is logged and returns
     * null, and nothing is cached, so the next call tries again.
     */
    @Override
    public Object getResource(String resName) {
        Object resource = super.getResource(resName);
        if (resource == null) {
            if (resName.equals(RES_HTTP_CLIENT)) {
                // use default constructor
                try {
                    HttpClient ret = new HttpClient();
                    mResourceMap.put(resName, ret);
                } catch (Exception e) {
                    Log.d("", "", e);
                    return null;
                }
            }
            // The map is queried again so the returned client is the cached instance. Keys other
            // than the HTTP client are simply looked up a second time.
            resource = super.getResource(resName);
        }

        return resource;
    }
}
