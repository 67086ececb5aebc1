/* Stand-in for the Baidu map SDK's marker image: keeps the drawable resource id. */
package com.baidu.mapapi.map;

public final class BitmapDescriptor {
	final int mResId;

	BitmapDescriptor(int resId) {
		mResId = resId;
	}
}
