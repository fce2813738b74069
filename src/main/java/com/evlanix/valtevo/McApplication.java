/*
 * Application class that sets up the shared resource context and Baidu services at process start.
 * onCreate builds AppContext and initializes the map SDK. If either throws, it shows a message
 * activity, submits the error, forces an exit 3500 ms later, and returns before the location
 * setup. Otherwise it puts a LocationClient into the context, configures it, starts one location
 * request, and creates the web resource cache. AppContext is a key-value registry of hosts, URLs,
 * classes and helpers, read through getResource and changed through setResource.
 */
package com.evlanix.valtevo;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.evlanix.android.app.Application;
import com.evlanix.android.app.EvlanixWebApplicationContext;
import com.evlanix.android.gui.DialogActivity;
import com.evlanix.android.gui.map.Utility;
import com.evlanix.android.gui.task.SubmitErrorTask;
import com.evlanix.android.languageconfig.LanguageConfig;
import com.evlanix.android.net.HttpClientWithResultHandler;
import com.evlanix.valtevo.analytics.UmengAnalyticsEngine;
import com.evlanix.valtevo.cache.WebResourceCache;
import com.evlanix.valtevo.gui.page.LoginPage_;
import com.evlanix.valtevo.httpclient.ValtevoHttpClientUrlCreator;
import com.evlanix.valtevo.httpclient.ValtevoHttpReqResultHandler;

public class McApplication extends Application {

    /**
     * Assigned in onCreate, so getAppContext returns null before that or when the AppContext
     * constructor threw.
     */
    AppContext mApp;

    @Override
    public void onCreate() {
        super.onCreate();

        // Both AppContext construction and SDK initialization sit in this try, so a failure in
        // either one takes the exit path.
        try {
            mApp = new AppContext();
            SDKInitializer.initialize(getApplicationContext());
            Log.d("onCreate", "onCreate");
        } catch (Exception e) {
            try {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), DialogActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("message_text", getString(R.string.app_exit_due_to_unsupport_baidu_SDK));
                intent.putExtra("buttons_text", new String[] { getString(R.string.confirm) });
                // Started from the application context, which is why FLAG_ACTIVITY_NEW_TASK is
                // set.
                getApplicationContext().startActivity(intent);

                SubmitErrorTask task = new SubmitErrorTask();
                task.setException(e);
                task.submit();

                // The message activity starts first, and the process is ended 3500 ms later, which
                // leaves the message on screen that long.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("onCreate", "Exception e1");
                        exitForcely();
                    }
                }, 3500);

            } catch (Exception e1) {
                // If showing the message or submitting the error throws, the app exits at once
                // with no delay.
                Log.d("onCreate", "Exception e2");
                exitForcely();
            }
            // Skips the location client and cache setup, so neither resource exists after a failed
            // start.
            return;
        }
        LocationClient locationClient = new LocationClient(getApplicationContext());
        // Stored under the key LocationClient so other code can fetch the same client through the
        // context.
        mApp.setResource("LocationClient", locationClient);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        // Scan span is in milliseconds, so 60000 asks for a location fix every 60 seconds.
        option.setScanSpan(60000);
        // Asking for address data gives location results a city name, which
        // DistrictManager.getCurrentCityByGPS matches against its city data.
        option.setIsNeedAddress(true);
        // Options are set before the location service starts at the next line, so the first
        // request already uses them.
        locationClient.setLocOption(option);
        Utility.startLocationServiceOnce();

        WebResourceCache.newInstance();
    }

    public AppContext getAppContext() {
        return mApp;
    }

    class AppContext extends EvlanixWebApplicationContext {
        public AppContext() {
            // Default host. It can be replaced through setResource under the same key, as
            // MainActivity.chooseTestEnvironment does.
            mResourceMap.put("com.evlanix.net.hostaddr", "mobile.app-host.example"); // mc service hostaddr
            mResourceMap.put("com.evlanix.net.bugreporturl", "/contactus/suggestion/submit"); // bug report service url
            mResourceMap.put("com.evlanix.net.versionurl", "/client/info/version"); // version service url
            mResourceMap.put("com.evlanix.net.upgradeurl", "/downloads/android/mike.apk"); // upgrade service url
            mResourceMap.put("com.evlanix.net.loginpage", LoginPage_.class);
            mResourceMap.put("com.evlanix.net.cookie.keyheader", "MESESSID");
            mResourceMap.put("com.evlanix.net.locale", new LanguageConfig(LanguageConfig.Languages.LANG_ZN));
            mResourceMap.put("com.evlanix.net.HttpClientUrlCreator", new ValtevoHttpClientUrlCreator());
            mResourceMap.put("com.evlanix.app.mainactivity.classname", MainActivity.class);
            mResourceMap.put("com.evlanix.app.3rd.anylyticsengine", new UmengAnalyticsEngine(McApplication.this));
        }

        /**
         * Puts the object under the key and replaces any earlier value stored there.
         */
        protected void setResource(String key, Object o) {
            mResourceMap.put(key, o);
        }

        @Override
        public Object getResource(String resName) {
            // Each lookup of this key builds a new client and replaces the stored one before super
            // reads the map, so two calls put two different clients in the map.
            if (resName.equals("com.evlanix.net.HttpClient")) {
                HttpClientWithResultHandler ret = new HttpClientWithResultHandler(new ValtevoHttpReqResultHandler());
                mResourceMap.put("com.evlanix.net.HttpClient", ret);
            }

            return super.getResource(resName);
        }
    }
}
