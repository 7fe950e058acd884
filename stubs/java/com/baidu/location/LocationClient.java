// Stand-in for the location SDK's client: the device's place is given by the system properties
// stub.location.city and stub.location.address (no setting = no city).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LocationClientOption option;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    /** Posts one fix to the listeners registered when it is delivered. */
    public void start() {
        // This gives one fix built from the two properties, whatever option was set; the SDK's
        // client locates the device and may repeat at the option's scan span.
        final BDLocation location = new BDLocation(System.getProperty("stub.location.city"),
                System.getProperty("stub.location.address"));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    /** Drops a fix that start posted and that has not been delivered yet. */
    public void stop() {
        mainHandler.removeCallbacksAndMessages(null);
    }
}
