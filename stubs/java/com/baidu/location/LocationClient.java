// Stand-in for the Baidu location SDK's com.baidu.location.LocationClient: a device stand-in. The
// device's location is whatever a run or test sets with setMockLocation; a started client delivers
// it to its listeners on the main thread when it starts and whenever a new location is set.
// Without a mock location the device has no fix and nothing is delivered.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class LocationClient {
    private static final Object sLock = new Object();
    private static final List<LocationClient> sStartedClients = new ArrayList<LocationClient>();
    private static BDLocation sMockLocation;

    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;

    /**
     * The context is ignored here, while the SDK's client uses it to reach its location service.
     */
    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        synchronized (sLock) {
            if (listener != null && !mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        synchronized (sLock) {
            mListeners.remove(listener);
        }
    }

    /**
     * The option is only stored, and nothing in it changes when or how fixes arrive here, while
     * the SDK locates according to its mode, coordinate type and scan span.
     */
    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public LocationClientOption getLocOption() {
        return mOption;
    }

    public boolean isStarted() {
        synchronized (sLock) {
            return mStarted;
        }
    }

    public void start() {
        synchronized (sLock) {
            if (mStarted) {
                return;
            }
            mStarted = true;
            sStartedClients.add(this);
        }
        deliverLater();
    }

    public void stop() {
        synchronized (sLock) {
            mStarted = false;
            sStartedClients.remove(this);
        }
    }

    private void deliverLater() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                BDLocation location;
                List<BDLocationListener> listeners;
                synchronized (sLock) {
                    location = sMockLocation;
                    if (!mStarted || location == null) {
                        return;
                    }
                    listeners = new ArrayList<BDLocationListener>(mListeners);
                }
                for (BDLocationListener l : listeners) {
                    l.onReceiveLocation(location);
                }
            }
        });
    }

    /**
     * Host: sets (or with null clears) the device's location. Every started client delivers it to
     * its listeners on the main thread.
     */
    public static void setMockLocation(BDLocation location) {
        List<LocationClient> started;
        synchronized (sLock) {
            sMockLocation = location;
            started = new ArrayList<LocationClient>(sStartedClients);
        }
        if (location != null) {
            for (LocationClient client : started) {
                client.deliverLater();
            }
        }
    }

    /** Host: the location set by setMockLocation, or null. */
    public static BDLocation getMockLocation() {
        synchronized (sLock) {
            return sMockLocation;
        }
    }
}
