// Stand-in for AMap 3D SDK com.amap.api.maps.model.LatLngBounds: a rectangle of latitude and longitude.
package com.amap.api.maps.model;

public class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public boolean contains(LatLng point) {
        if (point.latitude < southwest.latitude || point.latitude > northeast.latitude) {
            return false;
        }
        if (southwest.longitude <= northeast.longitude) {
            return point.longitude >= southwest.longitude && point.longitude <= northeast.longitude;
        }
        // The box crosses the 180th meridian.
        return point.longitude >= southwest.longitude || point.longitude <= northeast.longitude;
    }
}
