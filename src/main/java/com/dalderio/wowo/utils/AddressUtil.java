/*
 * Shifts a map coordinate by fixed offsets, then corrects its radius and its angle with small
 * periodic terms.
 */
package com.dalderio.wowo.utils;

import com.baidu.mapapi.model.LatLng;

public class AddressUtil {

	private static final double X_PI = Math.PI * 3000.0 / 180.0;

	/** BD-09 to GCJ-02 */
	public static LatLng bdToMars(double lat, double lng) {
		double x = lng - 0.0065;
		double y = lat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
		// Latitude comes from the sine of theta because y was derived from lat.
		return new LatLng(z * Math.sin(theta), z * Math.cos(theta));
	}
}
