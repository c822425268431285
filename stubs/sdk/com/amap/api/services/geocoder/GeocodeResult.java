// Stand-in for AMap search SDK com.amap.api.services.geocoder.GeocodeResult: only named by the listener; address-to-point search is not used.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
