/*
 * Uses the platform LocationManager and Geocoder to pick the most accurate cached fix across
 * enabled providers and to reverse-geocode a point to its first address; the lazily created
 * singleton holds no state.
 */
package com.dalderio.wowo.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;
import java.util.Locale;

public class GoogleMapUtils {

	private static GoogleMapUtils mInstance;

	public static synchronized GoogleMapUtils getInstance() {
		if (mInstance == null) {
			mInstance = new GoogleMapUtils();
		}
		return mInstance;
	}

	public Location getLocation(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : manager.getProviders(true)) {
			Location location = manager.getLastKnownLocation(provider);
			// A smaller getAccuracy means a tighter radius, so it wins; if no provider has a
			// cached fix, the result stays null.
			if (location != null && (best == null || location.getAccuracy() < best.getAccuracy())) {
				best = location;
			}
		}
		return best;
	}

	public Address getAddress(Context context, double lat, double lng) {
		try {
			List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(lat, lng, 1);
			if (addresses != null && addresses.size() > 0) {
				return addresses.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
