/*
 * Holds process-wide state, set once in onCreate and read through static getters: the application
 * context, screen density and pixel size, the logged-in user and the latest location fix. onCreate
 * restores the stored user from the local database, configures the image loader, starts the chat
 * SDK and logs the stored user into chat. It then starts periodic location updates whose callback
 * replaces sLocation. All static fields stay at 0 or null until onCreate has run; loginInfo and
 * dUserInfo can be replaced later through their setters.
 */
package com.brivitec.brivitec;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

import com.brivitec.brivitec.db.UserDBManager;
import com.brivitec.brivitec.model.DUserInfo;
import com.brivitec.brivitec.model.Location;
import com.brivitec.brivitec.model.LoginInfo;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class DianzhuangApplication extends Application {
	/** 当前位置，未定位时为 null */
	public static Location sLocation;
	private static Context appContext;
	private static float density;
	private static int screenWidth;
	private static int screenHeight;
	private static LoginInfo loginInfo;
	private static DUserInfo dUserInfo;

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first because DBOpenHelper.getInstance prefers this context and falls back to
		// the caller's own only while it is null.
		appContext = getApplicationContext();
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		density = metrics.density;
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		// 恢复已登录的用户
		dUserInfo = new UserDBManager(this).getUser();
		initImageLoader();
		EMChat.getInstance().init(this);
		// Chat login runs only when a user was restored, using its jid and jid_pwd; the null
		// callback means the outcome is not reported here.
		if (dUserInfo != null) {
			EMChatManager.getInstance().login(dUserInfo.getJid(), dUserInfo.getJid_pwd(), null);
		}
		// 持续定位，供各页面读取当前位置
		LocationManagerProxy.getInstance(this).requestLocationData("lbs", 60 * 1000, 15, new AMapLocationListener() {
			@Override
			public void onLocationChanged(AMapLocation aLocation) {
				// Each fix builds a new Location and swaps the reference, so an object already
				// read from sLocation is not changed afterwards; coordinates are kept as decimal
				// strings.
				Location location = new Location();
				location.lat = aLocation.getLatitude() + "";
				location.lng = aLocation.getLongitude() + "";
				location.name = "";
				location.city = "";
				location.province = "";
				sLocation = location;
			}

			@Override
			public void onLocationChanged(android.location.Location location) {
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
		});
	}

	private void initImageLoader() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(options)
				.build();
		ImageLoader imageLoader = ImageLoader.getInstance();
		// 同一进程里再次创建 Application（如测试）时换用新的配置
		if (imageLoader.isInited()) {
			imageLoader.destroy();
		}
		imageLoader.init(config);
	}

	public static Context getAppContext() {
		return appContext;
	}

	public static float getDensity() {
		return density;
	}

	public static int getScreenWidth() {
		return screenWidth;
	}

	public static int getScreenHeigth() {
		return screenHeight;
	}

	public static LoginInfo getLoginInfo() {
		return loginInfo;
	}

	public static void setLoginInfo(LoginInfo info) {
		loginInfo = info;
	}

	public static DUserInfo getdUserInfo() {
		return dUserInfo;
	}

	public static void setdUserInfo(DUserInfo userInfo) {
		dUserInfo = userInfo;
	}

	/**
	 * Returns an empty string until the first fix arrives.
	 */
	public static String getLatitude() {
		return sLocation != null ? sLocation.lat : "";
	}

	public static String getLongitude() {
		return sLocation != null ? sLocation.lng : "";
	}
}
