package com.brivitec.brivitec.utils;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeResult;

public class AMapUtil {

    public static LatLng convertToLatLng(LatLonPoint latLonPoint) {
        return new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
    }

    /**
     * 去掉地址开头的省和市，例如"浙江省杭州市西湖区..."变为"西湖区..."。
     */
    public static String getShortAddress(String formatAddress, RegeocodeResult result) {
        RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
        String address = formatAddress;
        address = removePrefix(address, regeocodeAddress.getProvince());
        address = removePrefix(address, regeocodeAddress.getCity());
        return address;
    }

    private static String removePrefix(String address, String prefix) {
        if (prefix != null && prefix.length() > 0 && address.startsWith(prefix)) {
            return address.substring(prefix.length());
        }
        return address;
    }
}
