/*
 * A VideoView that plays a URI with a Cookie header built from the shared HttpClient cookie store.
 * VideoView keeps its URI, headers and seek position in private fields and opens the stream in a
 * private method, so this class writes those fields and calls openVideo through reflection, then
 * requests layout and a redraw. Cookies are filtered against the video URI by domain, expiry and
 * the secure flag.
 */
package com.evlanix.android.gui;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.VideoView;

import com.evlanix.android.net.HttpClient;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

public class CookiesVideoView extends VideoView {
    private static final String TAG = "CookiesVideoView";
    private static final String COOKIE_KEY_NAME = "Cookie";
    private Uri mCookieUri;

    public CookiesVideoView(Context context) {
        this(context, null);
    }

    public CookiesVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public CookiesVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * mCookieUri must be set before getCookiesMap, because the cookie filter reads it. The seek
     * position is reset to 0 so playback starts from the beginning.
     */
    public void setVideoURIWithCookies(Uri uri) {
        setFieldValue("mUri", uri);
        mCookieUri = uri;
        setFieldValue("mHeaders", getCookiesMap());
        setFieldValue("mSeekWhenPrepared", 0);
        openVideo();
        requestLayout();
        invalidate();
    }

    private void openVideo() {
        // VideoView.openVideo() is private, so call it through reflection
        Method method = Utility.getAccessibleMethodByName(VideoView.class,  "openVideo");
        try {
            // A reflection failure is printed and swallowed, so the video may not open without any
            // error reaching the caller.
            method.invoke(this, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when there is no cookie store, which leaves VideoView with no headers. With a
     * store but no matching cookies, the header is still sent with an empty value.
     */
    private Map<String, String> getCookiesMap() {
        CookieStore cookieStore = HttpClient.instance().getCookieStore();
        if (cookieStore == null) {
            return null;
        }

        Map<String, String> headers = new HashMap<>();
        String value = "";
        Date now = new Date();
        for (Cookie cookie : cookieStore.getCookies()) {
            if (!isSentTo(cookie, mCookieUri, now)) {
                continue;
            }
            // Values are sent as stored. For example, a=1 and b=x give "a=1;b=x;" with a
            // trailing semicolon.
            value += cookie.getName() + "=" + cookie.getValue() + ";";
        }
        headers.put(COOKIE_KEY_NAME, value);
        // Only the header names are logged, not the cookie values.
        Log.d(TAG, headers.keySet().toString());
        return headers;
    }

    /**
     * A cookie is rejected if it is expired, has no domain, or is secure while the URI is not
     * https. Otherwise its domain must equal the host or be a dot-separated suffix of it: domain
     * example.com matches media.example.com but not badexample.com. Locale.ROOT keeps the
     * lowercasing independent of the device locale.
     */
    private static boolean isSentTo(Cookie cookie, Uri uri, Date now) {
        String host = uri == null ? null : uri.getHost();
        String domain = cookie.getDomain();
        if (host == null || domain == null || cookie.isExpired(now)
                || (cookie.isSecure() && !"https".equalsIgnoreCase(uri.getScheme()))) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        domain = domain.toLowerCase(Locale.ROOT);
        return host.equals(domain) || host.endsWith("." + domain);
    }

    /**
     * The field is looked up on VideoView itself, since the private fields belong to that class.
     * Errors are printed and ignored.
     */
    private void setFieldValue(String fieldName, Object value) {
        Field field = Utility.getAccessibleFieldByName(VideoView.class, fieldName);

        try {
            field.set(this, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
