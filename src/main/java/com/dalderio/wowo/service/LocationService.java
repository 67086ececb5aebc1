/*
 * Keeps the device's latest coordinates in static fields for the rest of the app and reports them
 * to the server at intervals. onCreate starts a location client that delivers a fix every
 * SCAN_SPAN milliseconds to MyBDLocationListener. That listener updates latitude and longitude,
 * sends a broadcast and, driven by a counter, calls sendLocationToServer. onDestroy stops the
 * client.
 */
package com.dalderio.wowo.service;

import android.app.Service;
import android.content.Intent;
import android.location.LocationManager;
import android.os.IBinder;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dalderio.wowo.WoxingApplication;
import com.dalderio.wowo.entity.response.Response;
import com.dalderio.wowo.http.HttpManager;

import java.util.HashMap;

public class LocationService extends Service {

	public static final String ACTION = "com.dalderio.wowo.service.LocationService";

	public static String latitude;
	public static String longitude;

	/**
	 * Set once, from the first fix: true if that fix came with an address string, false otherwise.
	 */
	public static boolean isInChina = true;

	public LocationClient mLocationClient = null;
	private LocationManager mLocationManager = null;

	private boolean isFirstBDLoc = true;

	private static final int SCAN_SPAN = 3000;

	private static final int UPLOAD_TIME = 180000;

	/**
	 * Milliseconds of scan intervals counted since the last upload, advanced by SCAN_SPAN on each
	 * fix.
	 */
	private int time;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		initBDLocation();
	}

	private void initBDLocation() {
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(this);
			mLocationClient.registerLocationListener(new MyBDLocationListener());
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
			option.setCoorType("bd09ll");
			// A scan span makes the client deliver fixes repeatedly instead of once, and the
			// upload counter depends on that.
			option.setScanSpan(SCAN_SPAN);
			option.setIsNeedAddress(true);
			mLocationClient.setLocOption(option);
			mLocationClient.start();
		}
	}

	public void sendLocationToServer() {
		// Skips the upload until a fix has filled both static coordinates.
		if (TextUtils.isEmpty(LocationService.latitude) || TextUtils.isEmpty(LocationService.longitude)) {
			return;
		}
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("user_id", WoxingApplication.userId);
		paramsMap.put("access_token", WoxingApplication.accessToken);
		paramsMap.put("latitude", LocationService.latitude);
		paramsMap.put("longitude", LocationService.longitude);
		// Built without a dialog and without token checking, so failures stay silent and the
		// application context is never cast to an activity; the reply is ignored.
		new HttpManager(getApplicationContext(), false, false).post("https://203.0.113.10/user/get_user_location",
				paramsMap, Response.class, new HttpManager.HttpListener() {
					@Override
					public void onSuccess(Response response) {

					}
				});
	}

	private void stopBDLocationClient() {
		if (mLocationClient != null) {
			mLocationClient.stop();
			mLocationClient = null;
		}
	}

	private void stopGoogleLocationManager() {
		if (mLocationManager != null) {
			mLocationManager = null;
		}
	}

	private class MyBDLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Fixes that arrive after onDestroy has nulled mLocationClient are dropped.
			if (null != location && mLocationClient != null) {
				if (isFirstBDLoc) {
					if (!TextUtils.isEmpty(location.getAddrStr())) {
						isInChina = true;
					} else {
						isInChina = false;
					}
					isFirstBDLoc = false;
				}
				LocationService.latitude = String.valueOf(location.getLatitude());
				LocationService.longitude = String.valueOf(location.getLongitude());
				// upload once every UPLOAD_TIME, counted in scan intervals
				if (time == UPLOAD_TIME) {
					// time starts at 0 and grows by 3000 per fix, so it reaches 180000 after 60
					// fixes. The 61st fix uploads and resets the counter, which gives one upload
					// every 60 fixes, about three minutes. The equality test works because 180000
					// is an exact multiple of 3000.
					time = 0;
					sendLocationToServer();
				}
				time += SCAN_SPAN;
				sendBroadcast(new Intent("com.dalderio.wowo.broadcast.LocationBroadCast"));
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopBDLocationClient();
		stopGoogleLocationManager();
	}
}
