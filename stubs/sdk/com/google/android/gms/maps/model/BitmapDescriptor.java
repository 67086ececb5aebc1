/* Stand-in for the Google Maps SDK's BitmapDescriptor: the drawable resource of a marker icon. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	final int mResId;

	BitmapDescriptor(int resId) {
		mResId = resId;
	}
}
