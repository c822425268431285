// Stand-in for AMap 3D SDK com.amap.api.maps.AMap: keeps markers, camera and listeners; markers, the info window and the my-location dot are child views of the MapView, placed by the projection (no tiles are drawn).
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AMap {
    public static final int LOCATION_TYPE_LOCATE = 1;
    private static final float MIN_ZOOM = 3;
    private static final float MAX_ZOOM = 19;

    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    private final LinkedHashMap<Marker, View> markers = new LinkedHashMap<Marker, View>();
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10);

    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private OnMapClickListener mapClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private Marker infoWindowMarker;
    private View infoWindow;

    private LocationSource locationSource;
    private LocationSource activeSource;
    private boolean myLocationEnabled;
    private int myLocationType = LOCATION_TYPE_LOCATE;
    private boolean located;
    private LatLng myLocation;
    private View myLocationDot;
    private final LocationSource.OnLocationChangedListener locationListener = new LocationSource.OnLocationChangedListener() {
        @Override
        public void onLocationChanged(Location location) {
            showMyLocation(location);
        }
    };

    AMap(MapView mapView) {
        this.mapView = mapView;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setLocationSource(LocationSource source) {
        locationSource = source;
        updateLocationActivation();
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        updateLocationActivation();
    }

    public void setMyLocationType(int type) {
        myLocationType = type;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    /** All markers on the map, as a copy the caller may change while removing markers. */
    public List<Marker> getMapScreenMarkers() {
        // The copy holds every marker, including those off screen, whereas AMap returns only the
        // markers within the visible area of the map.
        return new ArrayList<Marker>(markers.keySet());
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(this, options);
        Context context = mapView.getContext();
        BitmapDescriptor icon = options.getIcon() != null ? options.getIcon() : BitmapDescriptorFactory.defaultMarker();
        ImageView view = new ImageView(context);
        view.setImageDrawable(icon.toDrawable(context));
        view.setContentDescription(options.getTitle());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    showInfoWindow(marker);
                }
            }
        });
        markers.put(marker, view);
        int index = infoWindow != null ? mapView.indexOfChild(infoWindow) : -1;
        mapView.addView(view, index, wrapContent());
        return marker;
    }

    public Projection getProjection() {
        return new Projection(camera, mapView.getWidth(), mapView.getHeight(),
                mapView.getResources().getDisplayMetrics().density);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public void moveCamera(CameraUpdate update) {
        moveTo(update.target, update.zoom);
    }

    /**
     * In this stub the camera jumps at once, exactly as moveCamera does, and onCameraChange and
     * onCameraChangeFinish each fire once; AMap animates the move over time and reports the
     * changes while it runs.
     */
    public void animateCamera(CameraUpdate update) {
        moveTo(update.target, update.zoom);
    }

    // Called by Marker.

    public void showInfoWindow(final Marker marker) {
        if (!markers.containsKey(marker)) {
            return;
        }
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                // In this stub, contents from getInfoContents become the whole window with no
                // frame around them, whereas AMap places them inside its default info window
                // frame.
                window = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (window == null) {
            window = defaultInfoWindow(marker);
        }
        removeInfoWindow();
        if (window.getParent() != null) {
            ((ViewGroup) window.getParent()).removeView(window);
        }
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoWindowClickListener != null) {
                    infoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        infoWindow = window;
        infoWindowMarker = marker;
        mapView.addView(window, wrapContent());
    }

    public void hideInfoWindow(Marker marker) {
        if (infoWindowMarker == marker) {
            removeInfoWindow();
        }
    }

    public boolean isInfoWindowShown(Marker marker) {
        return infoWindowMarker == marker;
    }

    public void removeMarker(Marker marker) {
        View view = markers.remove(marker);
        if (view != null) {
            hideInfoWindow(marker);
            mapView.removeView(view);
        }
    }

    public void relayout() {
        mapView.requestLayout();
    }

    // Called by MapView.

    void layoutOverlays() {
        Projection projection = getProjection();
        for (Map.Entry<Marker, View> entry : markers.entrySet()) {
            Marker marker = entry.getKey();
            View view = entry.getValue();
            Point point = projection.toScreenLocation(marker.getPosition());
            int w = view.getMeasuredWidth();
            int h = view.getMeasuredHeight();
            view.layout(point.x - w / 2, point.y - h, point.x - w / 2 + w, point.y);
            if (marker == infoWindowMarker) {
                int ww = infoWindow.getMeasuredWidth();
                int wh = infoWindow.getMeasuredHeight();
                infoWindow.layout(point.x - ww / 2, point.y - h - wh, point.x - ww / 2 + ww, point.y - h);
            }
        }
        if (myLocationDot != null) {
            Point point = projection.toScreenLocation(myLocation);
            int d = myLocationDot.getMeasuredWidth();
            myLocationDot.layout(point.x - d / 2, point.y - d / 2, point.x - d / 2 + d, point.y - d / 2 + d);
        }
    }

    /** A drag of the map by (dx, dy) pixels: the camera moves the other way. */
    void scrollBy(float dx, float dy) {
        Point centre = new Point(Math.round(mapView.getWidth() / 2f + dx), Math.round(mapView.getHeight() / 2f + dy));
        camera = new CameraPosition(getProjection().fromScreenLocation(centre), camera.zoom);
        relayout();
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
        }
    }

    void scrollFinished() {
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChangeFinish(camera);
        }
    }

    boolean scrollGesturesEnabled() {
        return uiSettings.scrollGesturesEnabled;
    }

    void click(float x, float y) {
        if (mapClickListener != null) {
            mapClickListener.onMapClick(getProjection().fromScreenLocation(new Point(Math.round(x), Math.round(y))));
        }
    }

    void destroy() {
        myLocationEnabled = false;
        updateLocationActivation();
    }

    private void moveTo(LatLng target, float zoom) {
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        if (target.equals(camera.target) && zoom == camera.zoom) {
            return; // the camera does not move, so nothing changes
        }
        camera = new CameraPosition(target, zoom);
        relayout();
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
            cameraChangeListener.onCameraChangeFinish(camera);
        }
    }

    private void updateLocationActivation() {
        if (activeSource != null && (!myLocationEnabled || activeSource != locationSource)) {
            LocationSource source = activeSource;
            activeSource = null;
            source.deactivate();
            if (myLocationDot != null) {
                mapView.removeView(myLocationDot);
                myLocationDot = null;
            }
        }
        if (activeSource == null && myLocationEnabled && locationSource != null) {
            activeSource = locationSource;
            located = false;
            activeSource.activate(locationListener);
        }
    }

    private void showMyLocation(Location location) {
        myLocation = new LatLng(location.getLatitude(), location.getLongitude());
        if (myLocationDot == null) {
            int size = (int) (14 * mapView.getResources().getDisplayMetrics().density);
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(Color.rgb(0x2b, 0x8c, 0xff));
            dot.setStroke(size / 6, Color.WHITE);
            myLocationDot = new View(mapView.getContext());
            myLocationDot.setBackground(dot);
            mapView.addView(myLocationDot, 0, new FrameLayout.LayoutParams(size, size));
        }
        if (!located || myLocationType != LOCATION_TYPE_LOCATE) {
            located = true;
            moveTo(myLocation, camera.zoom);
        } else {
            relayout();
        }
    }

    private void removeInfoWindow() {
        if (infoWindow != null) {
            mapView.removeView(infoWindow);
            infoWindow = null;
            infoWindowMarker = null;
        }
    }

    private View defaultInfoWindow(Marker marker) {
        Context context = mapView.getContext();
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        LinearLayout window = new LinearLayout(context);
        window.setOrientation(LinearLayout.VERTICAL);
        window.setBackgroundColor(Color.WHITE);
        window.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(context);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setText(marker.getTitle());
        window.addView(title);
        if (marker.getSnippet() != null) {
            TextView snippet = new TextView(context);
            snippet.setText(marker.getSnippet());
            window.addView(snippet);
        }
        return window;
    }

    private static FrameLayout.LayoutParams wrapContent() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }
}
