/*
 * Shows a merchant location on an AMap map and, unless isShowPos is set, lets the user drag the
 * map to choose a new spot and send it back. onCreate must call initData first, because initView
 * reads isShowPos and initMap reads latLng, latLonPoint and address. In choose mode, each finished
 * camera move turns the map centre into latLonPoint and starts an asynchronous reverse geocode.
 * onRegeocodeSearched then moves regeoMarker and, when the answer has an address, fills lat, lng
 * and address, which the send button returns as the result. getInfoWindow rebuilds the marker's
 * window and stores its progress bar in a field that the geocode steps show and hide.
 */
package com.brivitec.brivitec.ui;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.brivitec.brivitec.DianzhuangApplication;
import com.brivitec.brivitec.R;
import com.brivitec.brivitec.utils.AMapUtil;

public class ShanghuPositionActivity extends BaseActivity implements
        AMap.OnCameraChangeListener,
        AMap.InfoWindowAdapter,
        GeocodeSearch.OnGeocodeSearchListener,
        View.OnClickListener,
        AMap.OnInfoWindowClickListener {
    private MapView mapView;
    private AMap aMap;

    /**
     * Point used for camera moves and reverse geocoding; replaced by initData, relocation and each
     * finished camera move.
     */
    private LatLonPoint latLonPoint;
    /**
     * Only the first marker position; later moves change latLonPoint and the marker instead.
     */
    private LatLng latLng;
    private boolean isFirst;
    private GeocodeSearch geocoderSearch;
    private Marker regeoMarker;
    private String address;
    private String province;
    private String city;
    /**
     * Boxed, so they stay null until a value is known; onClick turns them into text.
     */
    private Double lat;
    private Double lng;
    /**
     * Progress bar of the most recently built info window, assigned in getInfoWindow; null until
     * the first window is built.
     */
    private ProgressBar progressBar = null;

    private View topBarSendBtn;
    private boolean isShowPos;   //是否是显示商户位置模式，不用于选择。
    
    /**
     * The send button returns the chosen point and address to the caller and closes; the re-locate
     * button moves back to the stored device location.
     */
    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
		case R.id.top_bar_send_btn:
			// If lat or lng is still null here, the extra holds the text "null".
			Intent intent = new Intent();
            // lat and lng go back as text, as PublishActivity reads them. They are set only from
            // sLocation in initData or after a successful reverse geocode, not from coordinates passed in.
            intent.putExtra("pos_lat", lat + "");
            intent.putExtra("pos_lng", lng + "");
            intent.putExtra("pos_address", address);
            setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.position_re_location:
			relocation();
			break;
		default:
			break;
		}
    	
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shanghuposition);
        initData();
        initView(savedInstanceState);
        initMap();
        initTopBar();
    }

    /**
     * Hiding the send button in show-only mode leaves that mode no way to return a result.
     * mapView.onCreate gets the saved state so the map can restore itself.
     */
    private void initView(Bundle savedInstanceState) {
        findViewById(R.id.position_re_location).setOnClickListener(this);
    	// 设置位置按钮
        topBarSendBtn = findViewById(R.id.top_bar_send_btn);
        topBarSendBtn.setOnClickListener(this);
        if(isShowPos){
        	topBarSendBtn.setVisibility(View.GONE);
        }
        

        mapView = (MapView) findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
    }

    /**
     * 初始化AMap对象
     */
    private void initMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.getUiSettings().setZoomControlsEnabled(true);
            
            // Without this listener, dragging neither moves the marker nor starts a geocode, which
            // keeps show-only mode fixed on the given point.
            if(!isShowPos){
                aMap.setOnCameraChangeListener(this);
            }
            
            aMap.setInfoWindowAdapter(this);
            // addMarker assigns regeoMarker, which the end of this method and the later handlers
            // use, so it has to run first.
            addMarker(latLng, address);
        }
        geocoderSearch = new GeocodeSearch(this);

        geocoderSearch.setOnGeocodeSearchListener(this);
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {

                // Returning false keeps the map's default marker-click behaviour.
                return false;
            }

        });
        aMap.setOnInfoWindowClickListener(this);
        
        // Zoom level 15 is used for every camera move in this class.
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
    			AMapUtil.convertToLatLng(latLonPoint), 15));
        regeoMarker.setPosition(AMapUtil.convertToLatLng(latLonPoint));
    }

    /**
     * Non-empty lat and lng extras are parsed into the starting point. Otherwise the app's stored
     * location is used when there is one, and this.lat, this.lng, city and province are taken from
     * it too. With no usable coordinates and no stored location, latLonPoint stays null and latLng
     * becomes (0, 0).
     */
    private void initData(){
		Intent intent = getIntent();
		String lat = intent.getStringExtra("lat");
		String lng = intent.getStringExtra("lng");
		address = intent.getStringExtra("address");
		isShowPos = intent.getBooleanExtra("isShowPos",false);//是否是显示商户的位置
		
		// Starting at 0 makes latLng (0, 0) when neither source supplies a point.
		double point_lat = 0;
		double pont_lng = 0;
		
		try {
			//如果传入的经纬度是不可用的，那么跳转到当前用户的位置上。
			if(lat == null || "".equals(lat) || lng == null || "".equals(lng)){
				
				if(DianzhuangApplication.sLocation!=null){
					point_lat = Double.parseDouble(DianzhuangApplication.sLocation.lat);
					pont_lng = Double.parseDouble(DianzhuangApplication.sLocation.lng);
					
					this.lat = Double.valueOf(DianzhuangApplication.sLocation.lat);
					this.lng = Double.valueOf(DianzhuangApplication.sLocation.lng);
					city = DianzhuangApplication.sLocation.city;
					province = DianzhuangApplication.sLocation.province;
					
					latLonPoint = new LatLonPoint(point_lat,pont_lng);
				}
				
			}else{
				point_lat = Double.parseDouble(lat);
				pont_lng = Double.parseDouble(lng);
				latLonPoint = new LatLonPoint(point_lat,pont_lng);
			}
			latLng = new LatLng(point_lat,pont_lng);
	  } catch (NumberFormatException e) {   
	      e.printStackTrace();   
	  } 
		
    }
    
    
    
    /**
     * 在地图上添加marker
     */
    private void addMarker(LatLng latlng,String snippet) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latlng);
        markerOptions.title("[商户位置]");
        markerOptions.snippet(snippet);
        markerOptions.icon(BitmapDescriptorFactory
                .defaultMarker());
        regeoMarker = aMap.addMarker(markerOptions);
        // The window opens at once, so the title and snippet are visible without a tap.
        regeoMarker.showInfoWindow();
    }

    
    /**
     * 重新定位
     */
    public void relocation(){
    	// Acts only when the app has a stored location, and does not change lat, lng or address
    	// itself. In choose mode, the camera move it starts ends in onCameraChangeFinish, which
    	// geocodes the new centre and updates those fields.
    	try {
            if(DianzhuangApplication.sLocation!=null){
            	double point_lat = Double.parseDouble(DianzhuangApplication.sLocation.lat);
    			double pont_lng = Double.parseDouble(DianzhuangApplication.sLocation.lng);
    			latLonPoint = new LatLonPoint(point_lat,pont_lng);
    			//移动地图
    			aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
    	    			AMapUtil.convertToLatLng(latLonPoint), 15));
    			//定位marker
    			
    			regeoMarker.setPosition(AMapUtil.convertToLatLng(latLonPoint));
    			// The snippet shows the stored location's name until a geocode answer replaces it.
    			regeoMarker.setSnippet(DianzhuangApplication.sLocation.name);
    			regeoMarker.showInfoWindow();
            }
	  } catch (NumberFormatException e) {   
	      e.printStackTrace();   
	  } 
    }
    
    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        // mapView receives each lifecycle call from this activity: onCreate, onResume, onPause,
        // onSaveInstanceState and onDestroy are all forwarded.
        mapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The bundle saved here is what initView passes to mapView.onCreate when the activity is
        // recreated.
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }


	/**
	 * Runs while the map moves and keeps the marker on the camera target, so it looks pinned to
	 * the centre while the user drags.
	 */
	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
        if (regeoMarker != null) {
        	regeoMarker.setPosition(cameraPosition.target);
        }
	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		 // When a move ends, this shows the spinner in the current info window and asks for the
		 // address near the new centre with a radius of 200, in AMap coordinates. The reply comes
		 // to onRegeocodeSearched.
		 if (isFirst) {
	            isFirst = false;
	        } else {
	            if (progressBar != null) {
	                progressBar.setVisibility(View.VISIBLE);
	            }
	            try {
	            	LatLng target = cameraPosition.target;
					// latLonPoint is replaced now, before the reply, so onRegeocodeSearched places
					// the marker and fills lat and lng from this point.
					latLonPoint = new LatLonPoint(target.latitude,target.longitude);
		            RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200f,
		                    GeocodeSearch.AMAP);
		            geocoderSearch.getFromLocationAsyn(query);
				} catch (Exception e) {
					e.printStackTrace();
				}
	        
	        }
		
	}
	
 


    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
        
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // This method treats 0 as success; 27 and 32 get network and key messages, and any other
        // code gets a generic one.
        if (rCode == 0) {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                // With a usable address, the marker and the returned fields all take the queried
                // point, so the send button returns what the window shows.
                regeoMarker.setPosition(AMapUtil.convertToLatLng(latLonPoint));
                province = result.getRegeocodeAddress().getProvince();
                city = result.getRegeocodeAddress().getCity();
                address = result.getRegeocodeAddress().getFormatAddress();
                address = AMapUtil.getShortAddress(address, result);
                lat =latLonPoint.getLatitude();
                lng = latLonPoint.getLongitude();
                regeoMarker.setSnippet(address);
                regeoMarker.showInfoWindow();
            } else {
            	// 移动地图
    			aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
    	    			AMapUtil.convertToLatLng(latLonPoint), 15));
    			//定位marker
    			regeoMarker.setPosition(AMapUtil.convertToLatLng(latLonPoint));
    			// In this branch lat, lng and address keep their previous values, so sending
    			// returns the last successful point. The snippet takes whatever formatted address
    			// exists, possibly null, which getInfoWindow shows as blank.
    			String formatAddress = (result != null && result.getRegeocodeAddress() != null)
    					? result.getRegeocodeAddress().getFormatAddress() : null;
    			regeoMarker.setSnippet(formatAddress);
    			regeoMarker.showInfoWindow();
                
                showToast("no result");

            }
        } else if (rCode == 27) {
        	showToast("network error");
        } else if (rCode == 32) {
        	showToast("key error");
        } else {
            showToast("other error");
        }
    }




    /**
     * Not used for content here, since getInfoWindow returns a full view for each marker.
     */
    @Override
    public View getInfoContents(Marker marker) {
        
        return null;
    }

    /**
     * Inflates a new window on each call and stores its progress bar in progressBar, replacing the
     * previous one, so the geocode steps toggle the spinner in the latest window. Title and
     * snippet are drawn in white at sizes 16 and 14, and a null one shows as empty text.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        View infoWindow = getLayoutInflater().inflate(
                R.layout.view_custom_info_window, null);

        String title = marker.getTitle();
        TextView titleUi = ((TextView) infoWindow.findViewById(R.id.title));
        progressBar = (ProgressBar)infoWindow.findViewById(R.id.custom_info_window_progressbar);
        // Hidden on each rebuild; onCameraChangeFinish shows it again while a lookup runs.
        progressBar.setVisibility(View.GONE);
        if (title != null) {
            SpannableString titleText = new SpannableString(title);
            titleText.setSpan(new ForegroundColorSpan(Color.WHITE), 0,
                    titleText.length(), 0);
            titleUi.setTextSize(16);
            titleUi.setText(titleText);

        } else {
            titleUi.setText("");
        }
        String snippet = marker.getSnippet();
        TextView snippetUi = ((TextView) infoWindow.findViewById(R.id.snippet));

        if (snippet != null) {
            SpannableString snippetText = new SpannableString(snippet);
            snippetText.setSpan(new ForegroundColorSpan(Color.WHITE), 0,
                    snippetText.length(), 0);
            snippetUi.setTextSize(14);
            snippetUi.setText(snippetText);
        } else {
            snippetUi.setText("");
        }
        return infoWindow;
    }

	/**
	 * Opens an external map app through a geo URI built from the marker; for a marker at 31.2,
	 * 121.5 with title "[商户位置]", the URI is geo:31.2,121.5?q=[商户位置].
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {
		Uri mUri = Uri.parse("geo:"+marker.getPosition().latitude+","+ marker.getPosition().longitude+"?q=" + marker.getTitle() + "");
		Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
		startActivity(mIntent);
	}


}
