// Stand-in for the Tencent location SDK (a device service no registry serves): receives locations.
package com.tencent.map.geolocation;

public interface TencentLocationListener {
    void onLocationChanged(TencentLocation location);
}
