package com.brivitec.brivitec.utils;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;

public class MapUtils {

    /**
     * 只生成marker的参数，不加到地图上：地图页自己聚合后再添加。
     */
    public static MarkerOptions AddMarkerOptions(AMap aMap, LatLng latLng,
            BitmapDescriptor icon, String title, String snippet) {
        return new MarkerOptions().position(latLng).icon(icon).title(title)
                .snippet(snippet);
    }

    public static void moveToPosition(AMap aMap, double lat, double lng, float zoom) {
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), zoom));
    }
}
