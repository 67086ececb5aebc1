/* Stand-in for the Baidu map SDK's marker image factory (called before any Context exists: it keeps the id only). */
package com.baidu.mapapi.map;

public final class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resId) {
		return new BitmapDescriptor(resId);
	}
}
