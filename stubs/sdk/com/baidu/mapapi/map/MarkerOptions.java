/* Stand-in for the Baidu map SDK's marker options. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {
	private LatLng mPosition;
	private BitmapDescriptor mIcon;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}

	public MarkerOptions perspective(boolean perspective) {
		// the stand-in map is flat: there is no perspective
		return this;
	}

	public MarkerOptions zIndex(int zIndex) {
		// the stand-in map stacks markers in the order they are added
		return this;
	}

	@Override
	Overlay create() {
		return new Marker(mPosition, mIcon);
	}
}
