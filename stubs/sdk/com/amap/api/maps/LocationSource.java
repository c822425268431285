// Stand-in for AMap 3D SDK com.amap.api.maps.LocationSource: the app's source of fixes for the map's my-location dot.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
