// Stand-in for the Tencent location SDK (a device service no registry serves): a located place.
package com.tencent.map.geolocation;

/**
 * A concrete class built by TencentLocationManager here; the Tencent SDK makes TencentLocation an
 * interface.
 */
public class TencentLocation {
    private final String province;
    private final String city;
    private final String district;
    private final double longitude;
    private final double latitude;

    TencentLocation(String province, String city, String district, double longitude, double latitude) {
        this.province = province;
        this.city = city;
        this.district = district;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }
}
