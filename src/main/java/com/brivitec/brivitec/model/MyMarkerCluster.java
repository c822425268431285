/*
 * Groups map markers by screen distance. The constructor projects the first marker to pixels and
 * turns a square of plus or minus gridSize pixels around it back into a LatLngBounds, which
 * getBounds exposes so a caller can decide which markers to pass to addMarker; addMarker itself
 * does no bounds check. setpositionAndIcon must run before getOptions, which until then returns
 * the first marker's own options.
 */
package com.brivitec.brivitec.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;

/**
 * 聚合点：以第一个点的屏幕位置为中心、上下左右各gridSize像素的格子，收集落在格子里的点。
 */
public class MyMarkerCluster {
	private Context context;
	private MarkerOptions options;
	private LatLngBounds bounds;
	private ArrayList<MarkerOptions> includeMarkers = new ArrayList<MarkerOptions>();

	public MyMarkerCluster(Context context, MarkerOptions firstMarker,
			Projection projection, int gridSize) {
		this.context = context;
		options = firstMarker;
		includeMarkers.add(firstMarker);
		// Screen y grows downward, so southwest is (x - gridSize, y + gridSize) and northeast is
		// (x + gridSize, y - gridSize); e.g. a point at (100, 200) with gridSize 60 gives corners
		// (40, 260) and (160, 140).
		Point point = projection.toScreenLocation(firstMarker.getPosition());
		LatLng southwest = projection.fromScreenLocation(new Point(point.x
				- gridSize, point.y + gridSize));
		LatLng northeast = projection.fromScreenLocation(new Point(point.x
				+ gridSize, point.y - gridSize));
		// Computed once from the projection passed in, so the bounds match the camera at
		// construction time and do not follow later zoom changes.
		bounds = new LatLngBounds(southwest, northeast);
	}

	public LatLngBounds getBounds() {
		return bounds;
	}

	public void addMarker(MarkerOptions markerOptions) {
		includeMarkers.add(markerOptions);
	}

	/**
	 * 一个点保留它自己的样式；多个点在它们的中心显示为"聚合点"，图标上是点的个数。
	 */
	public void setpositionAndIcon() {
		int size = includeMarkers.size();
		// A lone marker keeps its original options, including its icon and title, and gets no
		// count badge.
		if (size == 1) {
			options = includeMarkers.get(0);
			return;
		}
		// Several markers are placed at the plain arithmetic mean of their coordinates; e.g.
		// (30.0, 120.0) and (30.2, 120.4) give (30.1, 120.2).
		double lat = 0;
		double lng = 0;
		for (MarkerOptions op : includeMarkers) {
			lat += op.getPosition().latitude;
			lng += op.getPosition().longitude;
		}
		options = new MarkerOptions().position(new LatLng(lat / size, lng / size))
				.title("聚合点").snippet("共有" + size + "个电桩")
				.icon(BitmapDescriptorFactory.fromBitmap(drawCount(size)));
	}

	public MarkerOptions getOptions() {
		return options;
	}

	/**
	 * Draws a filled circle 36 dp across scaled by screen density, e.g. 108 px at density 3.0, and
	 * writes the count in white 14 dp text at its centre.
	 */
	private Bitmap drawCount(int count) {
		float density = context.getResources().getDisplayMetrics().density;
		int d = (int) (36 * density);
		Bitmap bitmap = Bitmap.createBitmap(d, d, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.rgb(0x2b, 0x8c, 0xff));
		canvas.drawCircle(d / 2f, d / 2f, d / 2f, paint);
		paint.setColor(Color.WHITE);
		paint.setTextSize(14 * density);
		paint.setTextAlign(Paint.Align.CENTER);
		// Subtracting half of descent plus ascent, which is negative, moves the baseline down so
		// the digits sit vertically centred in the circle rather than above it.
		canvas.drawText(String.valueOf(count), d / 2f,
				d / 2f - (paint.descent() + paint.ascent()) / 2, paint);
		return bitmap;
	}
}
