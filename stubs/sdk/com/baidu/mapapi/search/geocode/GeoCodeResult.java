/* Stand-in for the Baidu search SDK's geocode result: the position found. */
package com.baidu.mapapi.search.geocode;

import android.location.Address;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
	private final LatLng mLocation;

	GeoCodeResult(Address address) {
		error = address == null ? ERRORNO.RESULT_NOT_FOUND : ERRORNO.NO_ERROR;
		mLocation = address == null ? null : new LatLng(address.getLatitude(), address.getLongitude());
	}

	public LatLng getLocation() {
		return mLocation;
	}
}
