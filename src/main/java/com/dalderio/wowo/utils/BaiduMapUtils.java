/*
 * Builds Baidu location clients preset for high-accuracy GPS fixes with address lookup; the lazily
 * created singleton holds no state of its own.
 */
package com.dalderio.wowo.utils;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class BaiduMapUtils {

	private static final int SCAN_SPAN = 3000;

	private static BaiduMapUtils mInstance;

	public static synchronized BaiduMapUtils getInstance() {
		if (mInstance == null) {
			mInstance = new BaiduMapUtils();
		}
		return mInstance;
	}

	public LocationClient getLocationClient(Context context, BDLocationListener listener) {
		// Each call makes a new client and returns it unstarted, so the caller starts it; the
		// listener then receives repeated fixes in bd09ll coordinates at the SCAN_SPAN interval.
		LocationClient client = new LocationClient(context);
		client.registerLocationListener(listener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		option.setScanSpan(SCAN_SPAN);
		option.setIsNeedAddress(true);
		client.setLocOption(option);
		return client;
	}
}
