// Stand-in for AMap search SDK com.amap.api.services.geocoder.GeocodeSearch: reverse geocoding through Android's Geocoder on a background thread, answered on the main thread (rCode 0 = done, 27 = I/O error).
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    private static final int CODE_OK = 0;
    private static final int CODE_IO_ERROR = 27;

    private final Geocoder geocoder;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        geocoder = new Geocoder(context, Locale.CHINA);
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        new Thread("GeocodeSearch") {
            @Override
            public void run() {
                RegeocodeAddress address = null;
                int code = CODE_OK;
                try {
                    // Only the query's point is used, so the radius and coordinate type that the
                    // SDK searches with have no effect here.
                    List<Address> found = geocoder.getFromLocation(query.point.getLatitude(), query.point.getLongitude(), 1);
                    if (found != null && !found.isEmpty()) {
                        address = toRegeocodeAddress(found.get(0));
                    }
                } catch (IOException e) {
                    code = CODE_IO_ERROR;
                }
                final RegeocodeResult result = code == CODE_OK ? new RegeocodeResult(address) : null;
                final int rCode = code;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onRegeocodeSearched(result, rCode);
                        }
                    }
                });
            }
        }.start();
    }

    private static RegeocodeAddress toRegeocodeAddress(Address address) {
        String formatAddress = null;
        if (address.getMaxAddressLineIndex() >= 0) {
            StringBuilder lines = new StringBuilder();
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                // Android's address lines are joined with no separator, so this text is not the
                // SDK's formatted address.
                lines.append(address.getAddressLine(i));
            }
            formatAddress = lines.toString();
        }
        return new RegeocodeAddress(formatAddress, address.getAdminArea(), address.getLocality());
    }

    public interface OnGeocodeSearchListener {
        void onGeocodeSearched(GeocodeResult result, int rCode);

        void onRegeocodeSearched(RegeocodeResult result, int rCode);
    }
}
