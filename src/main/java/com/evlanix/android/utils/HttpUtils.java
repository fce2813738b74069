/*
 * Turns the cookie store of the Android HttpClient into the value of a Cookie request header.
 */
package com.evlanix.android.utils;

import com.evlanix.android.net.HttpClient;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

public class HttpUtils {
    /**
     * The cookies of the app's HTTP client as a Cookie header value ("a=1; b=2"), for web pages
     * that call the server in the user's session. Null when there is no cookie store.
     */
    public static String getCurrentCookieString() {
        CookieStore cookieStore = HttpClient.instance().getCookieStore();
        if (cookieStore == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        // Only name and value are kept, so domain, path and expiry are dropped; cookies appear in
        // the order getCookies returns them.
        for (Cookie cookie : cookieStore.getCookies()) {
            if (builder.length() > 0) {
                builder.append("; ");
            }
            builder.append(cookie.getName()).append("=").append(cookie.getValue());
        }
        // An empty store gives an empty string, not null.
        return builder.toString();
    }
}
