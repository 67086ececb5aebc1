/* Stand-in for the Baidu search SDK's reverse geocode result: the address of a position. */
package com.baidu.mapapi.search.geocode;

import android.location.Address;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
	private final LatLng mLocation;
	private final String mAddress;
	private final AddressComponent mAddressDetail = new AddressComponent();

	ReverseGeoCodeResult(LatLng location, Address address) {
		error = address == null ? ERRORNO.RESULT_NOT_FOUND : ERRORNO.NO_ERROR;
		mLocation = location;
		mAddress = address == null ? null : address.getAddressLine(0);
		if (address != null) {
			mAddressDetail.city = address.getLocality();
		}
	}

	public LatLng getLocation() {
		return mLocation;
	}

	public String getAddress() {
		return mAddress;
	}

	public AddressComponent getAddressDetail() {
		return mAddressDetail;
	}

	/**
	 * Only city is kept here, whereas Baidu's AddressComponent also has province, district, street
	 * and street number.
	 */
	public static class AddressComponent {
		public String city;
	}
}
