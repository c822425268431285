package com.brivitec.brivitec;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;

import com.brivitec.brivitec.db.UserDBManager;
import com.brivitec.brivitec.model.DUserInfo;
import com.brivitec.brivitec.model.Location;
import com.brivitec.brivitec.model.LoginInfo;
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
		appContext = getApplicationContext();
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		density = metrics.density;
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		// 恢复已登录的用户
		dUserInfo = new UserDBManager(this).getUser();
		initImageLoader();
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

	public static String getLatitude() {
		return sLocation != null ? sLocation.lat : "";
	}

	public static String getLongitude() {
		return sLocation != null ? sLocation.lng : "";
	}
}
