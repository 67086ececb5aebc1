/* Stand-in for the Google Maps SDK's MarkerOptions: what a new marker shows. */
package com.google.android.gms.maps.model;

public class MarkerOptions {

	LatLng mPosition;

	String mTitle, mSnippet;

	BitmapDescriptor mIcon;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions title(String title) {
		mTitle = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		mSnippet = snippet;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}
}
