/*
 * Shows Dianzhuang records from a downloaded JSON file as markers on an AMap map, grouping the
 * markers that are on screen into clusters and filtering them by three type toggles. setUpMap
 * reads the local file at once and also asks the server for a data version; a missing file or a
 * new version starts a background download, and the progress handler reloads the file once it is
 * complete. Loaded records become MarkerOptions in ShuaixuanDianzhuang according to type1 to
 * type3, and resetMarks (posted through timeHandler, and again after every camera move) keeps the
 * on-screen ones, clusters them and redraws them. selMarker and selDianzhuang carry the tapped
 * marker and its record between the click handler, the info-window builder and later redraws.
 */
package com.brivitec.brivitec.ui.fragment;

import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.InfoWindowAdapter;
import com.amap.api.maps.AMap.OnCameraChangeListener;
import com.amap.api.maps.AMap.OnInfoWindowClickListener;
import com.amap.api.maps.AMap.OnMapClickListener;
import com.amap.api.maps.AMap.OnMarkerClickListener;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.LocationSource.OnLocationChangedListener;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.brivitec.brivitec.DianzhuangApplication;
import com.brivitec.brivitec.R;
import com.brivitec.brivitec.controller.NetworkController;
import com.brivitec.brivitec.model.BaseResponse;
import com.brivitec.brivitec.model.Dianzhuang;
import com.brivitec.brivitec.model.FileDownloadThread;
import com.brivitec.brivitec.model.MyMarkerCluster;
import com.brivitec.brivitec.network.ITaskFinishListener;
import com.brivitec.brivitec.network.TaskResult;
import com.brivitec.brivitec.ui.DianzhuangxiangqingActivity;
import com.brivitec.brivitec.ui.MapListActivity;
import com.brivitec.brivitec.ui.YuyueActivity;
import com.brivitec.brivitec.utils.JsonUtils;
import com.brivitec.brivitec.utils.MapUtils;
import com.brivitec.brivitec.utils.PreferencesManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the map's location source and as its marker, info-window and info-window-click
 * handler, so AMap calls these methods once setUpMap has registered this instance.
 */
public class MapFragment extends Fragment implements OnClickListener,
		LocationSource, AMapLocationListener,
		OnMarkerClickListener, InfoWindowAdapter,
		OnInfoWindowClickListener {

	private AMap aMap;
	private MapView mapView;

	private OnLocationChangedListener mListener;
	private LocationManagerProxy mAMapLocationManager;
	/**
	 * Static, so the last camera zoom outlives the fragment; it is updated when a camera move
	 * finishes, raised by one on a cluster tap, and used whenever the map is centred on a tapped
	 * marker.
	 */
	private static float zoom = 12;
	/**
	 * Rebuilt as a new list on every file load, and left empty while the data file is absent or
	 * fails to parse.
	 */
	private List<Dianzhuang> stores;

	private Marker selMarker = null;
	private Dianzhuang selDianzhuang = null;
	private RelativeLayout filterLayout;
	private ImageView dianzhuanglist_btn, shuaixuanbtn, shuaxuanclosebtn;
	private ImageView chongdiandianbtn, jiatingbtn, chongdianzhanbtn,tongyongbtn,baomabtn,tesilabtn;
	/**
	 * Static filter flags, where 1 shows and 0 hides type "1", "2" and "3" records; being static,
	 * a choice survives a recreated fragment.
	 */
	private static int type1 = 1;
	private static int type2 = 1;
	private static int type3 = 1;
	private View view;
	private Switch switch1,switch2;

	private ProgressBar downloadProgressBar;
	/**
	 * Static count of loads that found no data file; a download starts only while the count is
	 * below 2, so only the first miss in a process triggers one.
	 */
	private static int xiazaicishu = 0;

	/**
	 * The first list holds every marker that passes the filter, the second only those that project
	 * inside the screen during the last redraw.
	 */
	private ArrayList<MarkerOptions> markerOptionsList = new ArrayList<MarkerOptions>();
	private ArrayList<MarkerOptions> markerOptionsListInView = new ArrayList<MarkerOptions>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A view kept from an earlier call is detached from its old parent before a fresh layout
		// is inflated, so the old view does not stay attached to that container.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		view = inflater.inflate(R.layout.activity_dianzhuangmap, null);
		mapView = (MapView) view.findViewById(R.id.map);
		filterLayout = (RelativeLayout) view.findViewById(R.id.shaichuanceng);

		shuaixuanbtn = (ImageView) view.findViewById(R.id.shuaixuanbtn);
		shuaixuanbtn.setOnClickListener(this);
		shuaxuanclosebtn = (ImageView) view.findViewById(R.id.shuaxuanclosebtn);
		shuaxuanclosebtn.setOnClickListener(this);
		dianzhuanglist_btn = (ImageView) view.findViewById(R.id.dianzhuanglist_btn);
		dianzhuanglist_btn.setOnClickListener(this);

		chongdiandianbtn = (ImageView) view.findViewById(R.id.chongdiandianbtn);
		chongdiandianbtn.setOnClickListener(this);
		jiatingbtn = (ImageView) view.findViewById(R.id.jiatingbtn);
		jiatingbtn.setOnClickListener(this);
		chongdianzhanbtn = (ImageView) view.findViewById(R.id.chongdianzhanbtn);
		chongdianzhanbtn.setOnClickListener(this);

		// The MapView has to receive onCreate before getMap is called and the map is configured
		// further down.
		mapView.onCreate(savedInstanceState);// 此方法必须重写

		downloadProgressBar = (ProgressBar) view
				.findViewById(R.id.downloadProgressBar);
		downloadProgressBar.setVisibility(View.GONE);
		downloadProgressBar.setMax(100);
		downloadProgressBar.setProgress(0);

		// 初始化AMap对象
		aMap = mapView.getMap();
		markerOptionsList = new ArrayList<MarkerOptions>();
		markerOptionsListInView = new ArrayList<MarkerOptions>();

		// setUpMap starts loading data; setstatus then makes the button images match the static
		// flags, which may already be 0 from an earlier instance.
		setUpMap();
		setstatus();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
		// Stops location requests while paused; the map calls activate again when it needs a
		// location.
		deactivate();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mapView != null)
			mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.dianzhuanglist_btn: {
				// Restores the filter button and closes an open filter panel before the list
				// screen opens, so the map comes back in its normal state.
				if (shuaixuanbtn.getVisibility() == View.GONE) {
					shuaixuanbtn.setVisibility(View.VISIBLE);
				}
				if (filterLayout.getVisibility() == View.VISIBLE) {
					filterLayout.setVisibility(View.GONE);
				}
				Intent intent = new Intent(getActivity(), MapListActivity.class);
				startActivity(intent);
			}
				break;
			case R.id.shuaixuanbtn:
				// Opening the filter panel closes every info window and clears selMarker, so the
				// next redraw does not reopen one.
				for (Marker marker : aMap.getMapScreenMarkers()) {
					if (marker.isInfoWindowShown()) {
						marker.hideInfoWindow();
					}
				}
				selMarker = null;
				shuaixuanbtn.setVisibility(View.GONE);
				filterLayout.setVisibility(View.VISIBLE);
				break;
			case R.id.chongdiandianbtn:
				// The toggles only flip the flag and its image; markers are filtered again only
				// when the panel is closed below.
				if (type1 == 0) {
					type1 = 1;
				} else {
					type1 = 0;
				}
				setstatus();
				break;
			case R.id.jiatingbtn:
				if (type2 == 0) {
					type2 = 1;
				} else {
					type2 = 0;
				}
				setstatus();
				break;
			case R.id.chongdianzhanbtn:
				if (type3 == 0) {
					type3 = 1;
				} else {
					type3 = 0;
				}
				setstatus();
				break;
			case R.id.shuaxuanclosebtn:
				shuaixuanbtn.setVisibility(View.VISIBLE);
				filterLayout.setVisibility(View.GONE);
				ShuaixuanDianzhuang();
				break;
		}

	}

	/**
	 * Flag 1 shows the "02" image of each colour and flag 0 the "01" image.
	 */
	private void setstatus() {
		if (type1 == 1) {
			chongdiandianbtn.setImageResource(R.drawable.blue02);
		} else {
			chongdiandianbtn.setImageResource(R.drawable.blue01);
		}
		if (type2 == 1) {
			jiatingbtn.setImageResource(R.drawable.green02);
		} else {
			jiatingbtn.setImageResource(R.drawable.green01);
		}
		if (type3 == 1) {
			chongdianzhanbtn.setImageResource(R.drawable.red02);
		} else {
			chongdianzhanbtn.setImageResource(R.drawable.red01);
		}
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		aMap.setLocationSource(this);// 设置定位监听
		aMap.setOnMarkerClickListener(this);// 设置点击marker事件监听器
		aMap.setInfoWindowAdapter(this);// 设置自定义InfoWindow样式

		aMap.setOnInfoWindowClickListener(this);// 设置点击infoWindow事件监听器

		aMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false

		// 显示默认的定位按钮
		aMap.getUiSettings().setMyLocationButtonEnabled(true);
		// 设置默认定位按钮是否显示，非必须设置。
		aMap.getUiSettings().setCompassEnabled(true);
		// 设置默认指南针是否显示，非必须设置。
		aMap.getUiSettings().setZoomControlsEnabled(true);
		// 设置默认缩放按钮是否显示，非必须设置。
		aMap.getUiSettings().setZoomGesturesEnabled(true);
		// 设置地图是否可以手势缩放大小。
		aMap.getUiSettings().setScrollGesturesEnabled(true);
		// 设置地图是否可以手势滑动
		aMap.getUiSettings().setScaleControlsEnabled(true);
		// 设置地图默认的比例尺是否显示。
		aMap.getUiSettings().setTiltGesturesEnabled(false);
		// 设置地图是否可以手势倾斜。
		aMap.getUiSettings().setRotateGesturesEnabled(false);
		// 设置地图是否可以手势旋转。
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE); // 设置定位的类型为定位模式
													// ，定位（AMap.LOCATION_TYPE_LOCATE）、跟随（AMap.LOCATION_TYPE_MAP_FOLLOW）
													// 或地图根据面向方向旋转（AMap.LOCATION_TYPE_MAP_ROTATE）三种模式
		
		//setOnCameraChangeListener
		aMap.setOnCameraChangeListener(new OnCameraChangeListener() {
			@Override
			public void onCameraChangeFinish(CameraPosition cameraPosition) {
				// Stores the final zoom and posts message 0, so clustering runs again through the
				// main-thread handler after each pan or zoom.
				zoom = cameraPosition.zoom;
				timeHandler.sendEmptyMessage(0);
			}

			@Override
			public void onCameraChange(CameraPosition position) {

			}
		});
		//setOnMapClickListener
		aMap.setOnMapClickListener(new OnMapClickListener() {
			@Override
			public void onMapClick(LatLng latLng) {
				// A tap on empty map closes any open info window and forgets the selection.
				for (Marker marker : aMap.getMapScreenMarkers()) {
					if (marker.isInfoWindowShown()) {
						marker.hideInfoWindow();
					}
				}
				selMarker = null;
			}
		});

		// The version check returns asynchronously, so the existing local file is read and drawn
		// straight away and is replaced only if a new version is downloaded.
		getDianzhuangbanben();
		getDianzhuangListFromFile();
	}

	/**
	 * Created on the main thread with the fragment; message 0 is the single request for a cluster
	 * redraw.
	 */
	Handler timeHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

				case 0:
					resetMarks();
					break;
			}
		};
	};

	/**
	 * Removes the markers currently on screen and ignores any error doing so, then rebuilds the
	 * marker options from stores.
	 */
	private void initMarker() {
		if (aMap != null) {
			try {
				for (int i = 0; i < aMap.getMapScreenMarkers().size(); i++) {
					Marker marker = aMap.getMapScreenMarkers().get(i);
					marker.remove();
					marker.destroy();
				}
			} catch (Exception ex) {
			}

			ShuaixuanDianzhuang();
		}
	}

	/**
	 * Projects every filtered option to screen pixels, keeps those inside the screen, groups them
	 * into clusters, replaces all on-screen markers with one marker per cluster, and reopens the
	 * selected marker's info window.
	 */
	private void resetMarks() {
		Projection projection = aMap.getProjection();

		markerOptionsListInView.clear();

		for (MarkerOptions mp : markerOptionsList) {
			Point p = projection.toScreenLocation(mp.getPosition());
			// Edges count as inside: a point that projects to (0, 0) is kept, while one at (-5,
			// 100) is dropped and belongs to no cluster.
			if (p.x >= 0 && p.y >= 0 && p.x <= DianzhuangApplication.getScreenWidth()
					&& p.y <= DianzhuangApplication.getScreenHeigth()) {
				markerOptionsListInView.add(mp);
			}
		}

		ArrayList<MyMarkerCluster> clustersMarker = new ArrayList<MyMarkerCluster>();

		for (MarkerOptions mp : markerOptionsListInView) {
			// Each option joins the first existing cluster whose bounds contain it, otherwise it
			// starts a new cluster; the very first cluster is built with 2 and every later one
			// with 60, so the order of markerOptionsList decides the grouping.
			if (clustersMarker.size() == 0) {
				clustersMarker.add(new MyMarkerCluster(getActivity(), mp, projection,
						2));
			} else {
				boolean isIn = false;
				for (MyMarkerCluster cluster : clustersMarker) {
					if ((cluster.getBounds()).contains(mp.getPosition())) {

						cluster.addMarker(mp);

						isIn = true;
						break;
					}
				}
				if (!isIn) {
					clustersMarker.add(new MyMarkerCluster(getActivity(), mp,
							projection, 60));
				}
			}
		}
		for (MyMarkerCluster mmc : clustersMarker) {
			// Each cluster's options are finalised before any marker is added to the map.
			mmc.setpositionAndIcon();
		}

		// Old markers are removed only after the new clusters are ready, so the map is never left
		// empty while clustering is computed.
		for (Marker marker : aMap.getMapScreenMarkers()) {
			marker.remove();
			marker.destroy();
		}

		for (MyMarkerCluster cluster : clustersMarker) {
			aMap.addMarker(cluster.getOptions());
		}

		// The earlier Marker objects were destroyed, so the selection is found again by matching
		// position, and the info window of the marker at that spot is reopened.
		for (Marker marker : aMap.getMapScreenMarkers()) {

			if (selMarker != null) {
				if (selMarker.getPosition().equals(marker.getPosition())) {

					marker.showInfoWindow();
				}
			}
		}
	}

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/**
	 * Treats location as a single fix: the first non-null result is passed to the map only when
	 * its error code is 0, and updates are stopped either way.
	 */
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		if (mListener != null && aLocation != null) {
			if (aLocation.getAMapException().getErrorCode() == 0) {
				mListener.onLocationChanged(aLocation);// 显示系统小蓝点
			}
			deactivate();
		}
	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(OnLocationChangedListener listener) {
		// A manager is created only when none exists; it requests "lbs" updates every 60 * 1000
		// ms, that is once a minute, with 15 as the minimum distance, and reports to
		// onLocationChanged.
		mListener = listener;
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(getActivity());
			mAMapLocationManager.requestLocationData(
					"lbs", 60 * 1000, 15, this);
		}

	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		// Clears both the listener and the manager, so the next activate builds a new manager.
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// The record is matched by exact equality of the parsed latitude and longitude with the
		// marker's position; if nothing matches, selDianzhuang keeps its previous record.
		selMarker = marker;
		for (Dianzhuang dianzhuang : stores) {
			if (Double.valueOf(dianzhuang.getLat()).equals(marker.getPosition().latitude)
					&& Double.valueOf(dianzhuang.getLng()).equals(
							marker.getPosition().longitude)) {
				selDianzhuang = dianzhuang;
				break;
			}
		}
		// selDianzhuang must be set before showInfoWindow, because getInfoWindow reads it to fill
		// the window.
		marker.showInfoWindow();
		// A marker with this title is a cluster: zoom 12 becomes 13, capped at the map's maximum
		// level, and the map centres on it; other markers are centred at the current zoom.
		if ((marker.getTitle()).equals("聚合点")) {
			zoom = zoom + 1;
			if (zoom > aMap.getMaxZoomLevel()) {
				zoom = aMap.getMaxZoomLevel();
			}
			MapUtils.moveToPosition(aMap, marker.getPosition().latitude,
					marker.getPosition().longitude, zoom);
		} else {
			MapUtils.moveToPosition(aMap, marker.getPosition().latitude,
					marker.getPosition().longitude, zoom);
		}
		// Returning true consumes the tap, so the map does not run its default marker handling.
		return true;
	}

	@Override
	public View getInfoContents(Marker marker) {
		// Returning null here leaves the whole window to getInfoWindow.
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		View infoWindow;
		// Cluster markers show their own title and snippet, while single markers are filled from
		// the record chosen in onMarkerClick.
		if ((marker.getTitle()).equals("聚合点")) {
			infoWindow = LayoutInflater.from(getActivity()).inflate(
					R.layout.view_dianzhuang_marker_details, null);

			TextView nameTxt = (TextView) infoWindow
					.findViewById(R.id.marker_name);
			TextView addressTxt = (TextView) infoWindow
					.findViewById(R.id.marker_address);

			nameTxt.setText(marker.getTitle());
			addressTxt.setText(marker.getSnippet());
		} else {
			infoWindow = LayoutInflater.from(getActivity()).inflate(
					R.layout.view_dianzhuang_marker_detail, null);

			TextView nameTxt = (TextView) infoWindow
					.findViewById(R.id.marker_name);
			TextView phoneTxt = (TextView) infoWindow
					.findViewById(R.id.marker_phone);
			TextView addressTxt = (TextView) infoWindow
					.findViewById(R.id.marker_address);
			TextView priceTxt = (TextView) infoWindow
					.findViewById(R.id.marker_price);
			TextView pingfentext = (TextView) infoWindow
					.findViewById(R.id.pingfentext);
			TextView actionyuyue = (TextView) infoWindow
					.findViewById(R.id.actionyuyue);
			TextView marker_jili = (TextView) infoWindow
					.findViewById(R.id.marker_jili);

			nameTxt.setText(selDianzhuang.getTitle());

			// An empty phone number or price hides that row instead of showing a blank one.
			if(selDianzhuang.getTel().equals("")){
				phoneTxt.setVisibility(View.GONE);
			}else{
				phoneTxt.setVisibility(View.VISIBLE);
				phoneTxt.setText(selDianzhuang.getTel());
			}
			if(selDianzhuang.getPrice().equals("")){
				priceTxt.setVisibility(View.GONE);
			}else{
				priceTxt.setVisibility(View.VISIBLE);
				priceTxt.setText(selDianzhuang.getPrice());
			}

			addressTxt.setText(selDianzhuang.getAddress());
			marker_jili.setText(selDianzhuang.getDistance());
			pingfentext.setText("评分：" + selDianzhuang.getPingfen());

			LinearLayout linearLayout6 = (LinearLayout) infoWindow
					.findViewById(R.id.linearLayout6);

			// The navigation row works for every record.
			linearLayout6.setOnClickListener(new lvButtonListener(selDianzhuang));
			LinearLayout linearLayout7 = (LinearLayout) infoWindow
					.findViewById(R.id.linearLayout7);

			// Only type "2" records get a booking action; other types relabel the action text and
			// attach no listener to it.
			if (selDianzhuang.getType().equals("2")) {
				linearLayout7.setOnClickListener(new lvButtonListener(selDianzhuang));
			} else {
				actionyuyue.setText("详情");
			}
		}
		return infoWindow;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {

		try {

			// Cluster markers are ignored; for a single marker, the record whose position equals
			// the marker's opens the detail screen by id, and any error is swallowed.
			if (!(marker.getTitle()).equals("聚合点")) {

				Dianzhuang curDianzhuang = null;

				if (stores != null) {
					for (Dianzhuang dianzhuang : stores) {
						Double lat = Double.valueOf(dianzhuang.getLat());
						Double lng = Double.valueOf(dianzhuang.getLng());
						LatLng latLng = new LatLng(lat, lng);
						if (marker.getPosition().equals(latLng)) {
							curDianzhuang = dianzhuang;
							break;
						}
					}

					if (curDianzhuang != null) {
						Intent intent = new Intent(getActivity(),
								DianzhuangxiangqingActivity.class);
						intent.putExtra("dianzhuangid", curDianzhuang.getId());
						startActivity(intent);
					}
				}
			}
		} catch (Exception ex) {
		}

	}

	/**
	 * Holds the record captured when the window was built, so a click acts on that record even if
	 * the selection changes later.
	 */
	private class lvButtonListener implements OnClickListener {

		private Dianzhuang store;

		public lvButtonListener(Dianzhuang dianzhuang) {
			store = dianzhuang;
		}

		@Override
		public void onClick(View v) {
			int vid = v.getId();
			if (vid == R.id.linearLayout6) {
				// Builds a "geo:lat,lng?q=title" URI and hands it through ACTION_VIEW to whatever
				// app handles it.
				Uri mUri = Uri.parse("geo:" + store.getLat() + ","
						+ store.getLng() + "?q=" + store.getTitle() + "");
				Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
				startActivity(mIntent);
			} else if (vid == R.id.linearLayout7) {
				Intent intent = new Intent(getActivity(), YuyueActivity.class);
				intent.putExtra("dianzhuang", store);
				startActivity(intent);
			}
		}

	}

	/**
	 * Makes sure the dianzhuangdata directory exists, shows the progress bar at 0, and starts one
	 * download thread writing dianzhuang.json; the URL comes from the system property
	 * brivitec.data, with a built-in default.
	 */
	private void download() {
		String dowloadDir = Environment.getExternalStorageDirectory()
				+ "/dianzhuangdata/";
		File file = new File(dowloadDir);
		// 如果下载目录不存在,创建下载目录
		if (!file.exists()) {
			file.mkdirs();
		}
		int downloadTN = 1;
		String fileName = "dianzhuang.json";

		downloadProgressBar.setVisibility(View.VISIBLE);
		downloadProgressBar.setProgress(0);

		String urlStr = System.getProperty("brivitec.data", "http://app2.dianzhuang.example/dianzhuangdata/dianzhuang.json");
		String sFilePath = dowloadDir + fileName;
		downloadTask dt = new downloadTask(urlStr, downloadTN, sFilePath);

		dt.start();
	}

	/**
	 * Written by the download thread and read by the progress handler on the main thread.
	 */
	private int downloadedSize = 0;
	private int fileSize = 0;
	/** The data version the server reported; kept only once its file has downloaded whole. */
	private String xinVisition;

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Percentage complete, truncated: for example, 512 of 2048 bytes gives 25; only
			// exactly 100 counts as done.
			int rate = Double.valueOf((downloadedSize * 1.0) / (fileSize * 1.0)
					* 100).intValue();

			// On completion the server version is saved, and the file is reloaded so its markers
			// replace the old ones.
			if (rate == 100) {
				downloadProgressBar.setVisibility(View.GONE);
				if (xinVisition != null) {
					PreferencesManager.getInstance(getActivity()).setDianzhuangVisition(xinVisition);
				}
				getDianzhuangListFromFile();
			} else {
				downloadProgressBar.setProgress(rate);
			}
		};
	};

	/**
	 * Reads the content length, splits the file into threadNum byte ranges handled by
	 * FileDownloadThread workers, and polls their progress once a second.
	 */
	public class downloadTask extends Thread {
		String urlStr;
		String fileName;

		public downloadTask(String urlStr, int threadCount, String fileName) {
			this.urlStr = urlStr;
			this.threadNum = threadCount;
			this.fileName = fileName;
		}

		private int threadNum;
		private int blockSize;
		private int downloadSizeMore;
		String threadNo;

		@Override
		public void run() {
			FileDownloadThread[] fds = new FileDownloadThread[threadNum];
			try {
				URL url = new URL(urlStr);
				URLConnection conn = url.openConnection();
				// Opening the input stream forces the connection, so the content length is
				// available on the next line.
				conn.getInputStream();
				fileSize = conn.getContentLength();
				// Example: 1000 bytes over 3 threads gives blockSize 333 and ranges 0–332, 333–665
				// and 666–998 with 1 byte left over; with the single thread used here, the range
				// is 0–999.
				blockSize = fileSize / threadNum;
				downloadSizeMore = (fileSize % threadNum);
				File file = new File(fileName);

				for (int i = 0; i < threadNum; i++) {
					FileDownloadThread fdt = new FileDownloadThread(url, file,
							i * blockSize, (i + 1) * blockSize - 1);
					fdt.setName("Thread" + i);
					fdt.start();
					fds[i] = fdt;
				}
				boolean finished = false;
				while (!finished) {
					// Each pass starts from the leftover byte count, so the sum reaches fileSize
					// once every range has been fully fetched.
					downloadedSize = downloadSizeMore;
					finished = true;
					for (int i = 0; i < fds.length; i++) {
						downloadedSize += fds[i].getDownloadSize();
						if (!fds[i].isFinished()) {
							finished = false;
						}
					}

					// A message is also sent on the pass that finds all threads finished, which is
					// what lets the handler reach 100.
					handler.sendEmptyMessage(0);
					downloadTask.sleep(1000);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * If the data path is a directory or the file is missing, a download is attempted; otherwise
	 * the whole file is read, its "data" array becomes Dianzhuang records, and the markers are
	 * rebuilt.
	 */
	private void getDianzhuangListFromFile() {
		stores = new ArrayList<Dianzhuang>();

		String path = Environment.getExternalStorageDirectory()
				+ "/dianzhuangdata/dianzhuang.json";
		String result = "";
		try {

			File file = new File(path);
			if (file.isDirectory()) {
				xiazaicishu++;
				if (xiazaicishu < 2) {
					download();
				}
			} else {
				InputStream instream = new FileInputStream(file);
				if (instream != null) {
					InputStreamReader inputreader = new InputStreamReader(
							instream);
					BufferedReader buffreader = new BufferedReader(inputreader);
					String line = "";
					// 分行读取
					while ((line = buffreader.readLine()) != null) {
						// Joining with newlines keeps the text intact for the JSON parser, which
						// ignores them.
						result += line + "\n";
					}
					instream.close();// 关闭输入流
				}

				try {
					JSONObject obj = new JSONObject(result);
					JSONArray arrayObj = obj.optJSONArray("data");
					if (arrayObj != null) {
						int length = arrayObj.length();
						for (int i = 0; i < length; i++) {
							String itemJson = arrayObj.getString(i);
							Dianzhuang dianzhuang = JsonUtils.fromJson(itemJson,
									Dianzhuang.class);
							stores.add(dianzhuang);
						}
					}
					// A parse error skips this call, so records added before the failing item stay
					// in stores but are not drawn.
					initMarker();
				}

				catch (JSONException e) {
					System.out.println(e.getMessage());
				}
			}
		} catch (FileNotFoundException e) {
			xiazaicishu++;
			if (xiazaicishu < 2) {
				download();
			}
		} catch (IOException e) {
			Log.d("TestFile", e.getMessage());
		}
	}

	/**
	 * Asks the server for the current data version, which arrives in the msg field of a 200
	 * response.
	 */
	private void getDianzhuangbanben() {
		NetworkController.getDianzhuangVistion(getActivity(),
				new ITaskFinishListener() {
					public void onTaskFinished(TaskResult taskResult) {
						if (taskResult != null && taskResult.retObj != null) {
							BaseResponse baseResponse = (BaseResponse) taskResult.retObj;
							if (baseResponse.getCode() == 200) {
								String visition = baseResponse.getMsg();
								String oldVisition = PreferencesManager
										.getInstance(getActivity())
										.getDianzhuangVisition();
								// The new version is only remembered here; it is saved after the
								// download reaches 100%, so a failed download is retried on the
								// next start.
								if (!visition.equals(oldVisition)) {
									xinVisition = visition;
									Toast.makeText(getActivity(),
											"绵阳掌上工商数据有更新，开始下载", Toast.LENGTH_SHORT)
											.show();
									download();
								}
							}
						}

					}
				});

	}

	/**
	 * Rebuilds the filtered marker options from stores: type "1", "2" and "3" records are included
	 * when type1, type2 or type3 is 1, each with its own icon, and records of any other type are
	 * never shown.
	 */
	private void ShuaixuanDianzhuang() {
		markerOptionsList = new ArrayList<MarkerOptions>();
		markerOptionsListInView = new ArrayList<MarkerOptions>();
		if (stores != null) {
			for (Dianzhuang dianzhuang : stores) {
				Double lat = Double.valueOf(dianzhuang.getLat());
				Double lng = Double.valueOf(dianzhuang.getLng());
				MarkerOptions marker = null;
				if (type1 == 1) {
					if (dianzhuang.getType().equals("1")) {
						marker = MapUtils.AddMarkerOptions(aMap, new LatLng(
								lat, lng), BitmapDescriptorFactory
								.fromResource(R.drawable.type1), dianzhuang
								.getTitle(), dianzhuang.getAddress());
						markerOptionsList.add(marker);
					}
				}
				if (type2 == 1) {
					if (dianzhuang.getType().equals("2")) {
						marker = MapUtils.AddMarkerOptions(aMap, new LatLng(
								lat, lng), BitmapDescriptorFactory
								.fromResource(R.drawable.type2), dianzhuang
								.getTitle(), dianzhuang.getAddress());
						markerOptionsList.add(marker);
					}
				}
				if (type3 == 1) {
					if (dianzhuang.getType().equals("3")) {
						marker = MapUtils.AddMarkerOptions(aMap, new LatLng(
								lat, lng), BitmapDescriptorFactory
								.fromResource(R.drawable.type3), dianzhuang
								.getTitle(), dianzhuang.getAddress());
						markerOptionsList.add(marker);

					}
				}
			}
				// Drawing is posted to timeHandler rather than done here, so it runs through the
				// same resetMarks path as a camera move.
				timeHandler.sendEmptyMessage(0);
		}
	}
}
