// Stand-in for the Tencent location SDK (a device service no registry serves): reports the
// location that Android's LocationManager gives, named by Android's Geocoder.
package com.tencent.map.geolocation;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TencentLocationManager {
    private final Context context;
    private final LocationManager locationManager;
    private final Geocoder geocoder;
    private final Map<TencentLocationListener, LocationListener> listeners = new HashMap<>();

    private TencentLocationManager(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        geocoder = new Geocoder(context);
    }

    public static TencentLocationManager getInstance(Context context) {
        return new TencentLocationManager(context);
    }

    /**
     * Reports the last known location, then every new one, on the main thread; nothing without
     * the fine location permission. The passive provider is left out: it repeats the others' fixes.
     */
    @SuppressWarnings("MissingPermission")
    public void requestLocationUpdates(final TencentLocationListener listener) {
        // Without the fine location permission this returns with nothing registered and no sign of
        // why; the Tencent SDK's requestLocationUpdates takes a request object and returns an
        // error code instead.
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationListener updates = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(name(location));
            }
        };
        listeners.put(listener, updates);
        for (String provider : locationManager.getProviders(true)) {
            if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                continue;
            }
            final Location last = locationManager.getLastKnownLocation(provider);
            if (last != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listeners.containsKey(listener)) {
                            listener.onLocationChanged(name(last));
                        }
                    }
                });
            }
            locationManager.requestLocationUpdates(provider, 0, 0, updates, Looper.getMainLooper());
        }
    }

    public void removeUpdates(TencentLocationListener listener) {
        LocationListener updates = listeners.remove(listener);
        if (updates != null) {
            locationManager.removeUpdates(updates);
        }
    }

    private TencentLocation name(Location location) {
        Address address = null;
        try {
            List<Address> found = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            address = found == null || found.isEmpty() ? null : found.get(0);
        } catch (IOException e) {
            // no place name: only the coordinates are reported
        }
        return new TencentLocation(address == null ? null : address.getAdminArea(), address == null ? null : address.getLocality(),
                address == null ? null : address.getSubLocality(), location.getLongitude(), location.getLatitude());
    }
}
