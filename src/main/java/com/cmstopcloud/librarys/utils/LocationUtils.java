/*
 * Keeps one shared object that registers with the location manager and passes each location update
 * on to a single listener. location starts the updates, setOnLocationChangedListener chooses who
 * receives them, and removeUpdates stops them and drops the listener. Updates that arrive while no
 * listener is set are ignored.
 */
package com.cmstopcloud.librarys.utils;

import android.app.Activity;

import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;

/**
 * The device location through the Tencent location service.
 */
public class LocationUtils implements TencentLocationListener {
    private static LocationUtils instance;
    private TencentLocationManager manager;
    private LocationChangedListener listener;

    public interface LocationChangedListener {
        void locationChanged(TencentLocation location);
    }

    /**
     * Synchronized so that two threads calling at the same time still get the same object.
     */
    public static synchronized LocationUtils getInstance() {
        if (instance == null) {
            instance = new LocationUtils();
        }
        return instance;
    }

    public void location(Activity activity) {
        manager = TencentLocationManager.getInstance(activity.getApplicationContext());
        manager.requestLocationUpdates(this);
    }

    public void setOnLocationChangedListener(LocationChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Stops the updates and forgets the listener.
     */
    public void removeUpdates() {
        listener = null;
        // manager stays null until location has been called, so calling removeUpdates before that
        // only clears the listener.
        if (manager != null) {
            manager.removeUpdates(this);
        }
    }

    @Override
    public void onLocationChanged(TencentLocation location) {
        if (listener != null) {
            listener.locationChanged(location);
        }
    }
}
