// Stand-in for AMap location SDK 1.x com.amap.api.location.AMapLocation: a fix from Android's LocationManager, without error.
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

public class AMapLocation extends Location {
    public AMapLocation(Location location) {
        super(location);
    }

    public AMapLocException getAMapException() {
        return new AMapLocException(0);
    }
}
