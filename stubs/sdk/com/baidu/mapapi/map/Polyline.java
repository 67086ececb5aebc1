/* Stand-in for the Baidu map SDK's polyline: the line that MapView draws. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

final class Polyline extends Overlay {
	final List<LatLng> mPoints;
	final int mColor;
	final int mWidth;

	Polyline(List<LatLng> points, int color, int width) {
		mPoints = points;
		mColor = color;
		mWidth = width;
	}
}
