/*
 * Builds Picasso image requests that all decode to RGB_565. Without cookies they use the shared
 * Picasso.with instance. With cookies they use one Picasso built on first use, whose downloader
 * copies cookies from the app HttpClient's CookieStore into a Cookie header on each connection.
 * Both paths need Application.instance() to supply a context.
 */
package com.evlanix.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.evlanix.android.app.Application;
import com.evlanix.android.net.HttpClient;
import com.squareup.picasso.UrlConnectionDownloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

public class PicassoHelp {

    private static Picasso picassoWithCookies;

    public static RequestCreator load(String url) {
        return load(url, false);
    }

    public static RequestCreator load(String url, boolean cookieEnable) {
        // RGB_565 stores 2 bytes per pixel and has no alpha channel.
        return getPicasso(cookieEnable).load(url).config(Bitmap.Config.RGB_565);
    }

    public static RequestCreator load(Uri uri) {
        return load(uri, false);
    }

    public static RequestCreator load(Uri uri, boolean cookieEnable) {
        return getPicasso(cookieEnable).load(uri).config(Bitmap.Config.RGB_565);
    }

    public static RequestCreator load(int resourceId) {
        return load(resourceId, false);
    }

    public static RequestCreator load(int resourceId, boolean cookieEnable) {
        return getPicasso(cookieEnable).load(resourceId).config(Bitmap.Config.RGB_565);
    }

    public static Picasso getPicasso(boolean cookieEnable) {
        // Throws instead of handing Picasso a null context.
        Context application = Application.instance().getApplicationContext();
        if (application == null) {
            throw new RuntimeException("Application context cannot be null!!!");
        }
        return !cookieEnable ? Picasso.with(application) : getPicassoWithCookies(application);
    }

    public static final String COURSE_CELL_PHOTO_TAG = "Course_cell_photo_tag";

    public static Picasso getPicassoWithCookies(Context application) {
        // Built once under the class lock. The inner null check stops two threads that both passed
        // the outer check from each building one. A null application builds nothing, and the
        // method returns null.
        if (picassoWithCookies == null) {
            synchronized (PicassoHelp.class) {
                if (picassoWithCookies == null && application != null) {
                    picassoWithCookies = new Picasso.Builder(application).downloader(new UrlConnectionDownloader(application) {
                        @Override
                        protected HttpURLConnection openConnection(Uri uri) throws IOException {
                            // Cookies are read when each connection opens, so every request
                            // carries the store's current cookies.
                            HttpURLConnection connection = super.openConnection(uri);
                            try {
                                CookieStore cookieStore = HttpClient.instance().getCookieStore();
                                List<Cookie> cookies = cookieStore.getCookies();
                                String cookieString = "";
                                for (int index = 0; index < cookies.size(); index++) {
                                    // Secure cookies are sent only to https URLs. An http request
                                    // skips them.
                                    if (cookies.get(index).isSecure() && !"https".equalsIgnoreCase(uri.getScheme())) continue;
                                    // Pieces are joined as name=value;. For example, "a=1;b=2;"
                                    // becomes "a=1;b=2" after the trailing semicolon is cut.
                                    cookieString += cookies.get(index).getName() + "=" + cookies.get(index).getValue() + ";";
                                }
                                //set cookie string end
                                if (cookieString.endsWith(";")) {
                                    cookieString = cookieString.substring(0, cookieString.length() - 1);
                                }
                                connection.addRequestProperty("Cookie", cookieString);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return connection;
                        }
                    })
                    .build();
                }
            }

        }
        return picassoWithCookies;
    }
}
