/* Stand-in for the Google Maps SDK's Marker: a marker of the GoogleMap stand-in, drawn by an ImageView. */
package com.google.android.gms.maps.model;

import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

	private final GoogleMap mMap;

	private final MarkerOptions mOptions;

	private final ImageView mView;

	public Marker(GoogleMap map, MarkerOptions options, ImageView view) {
		mMap = map;
		mOptions = options;
		mView = view;
		setIcon(options.mIcon);
	}

	public LatLng getPosition() {
		return mOptions.mPosition;
	}

	public String getTitle() {
		return mOptions.mTitle;
	}

	public String getSnippet() {
		return mOptions.mSnippet;
	}

	public void setIcon(BitmapDescriptor icon) {
		// Null clears the image here; the Maps SDK shows its default marker instead.
		mView.setImageResource(icon == null ? 0 : icon.mResId);
	}

	public void hideInfoWindow() {
		mMap.hideInfoWindow(this);
	}
}
