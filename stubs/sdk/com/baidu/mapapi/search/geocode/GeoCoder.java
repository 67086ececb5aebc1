/* Stand-in for the Baidu search SDK's geocoder: answers through Android's own Geocoder and hands the result to the
   listener on the main thread. */
package com.baidu.mapapi.search.geocode;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;

import java.util.List;

public class GeoCoder {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener mListener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		mListener = listener;
	}

	public void geocode(GeoCodeOption option) {
		String name = (option.mCity == null ? "" : option.mCity) + option.mAddress;
		new Geocoder(SDKInitializer.getContext()).getFromLocationName(name, 1, new Answer(null));
	}

	public void reverseGeoCode(ReverseGeoCodeOption option) {
		new Geocoder(SDKInitializer.getContext()).getFromLocation(option.mLocation.latitude,
				option.mLocation.longitude, 1, new Answer(option));
	}

	public void destroy() {
		mListener = null;
		mHandler.removeCallbacksAndMessages(null);
	}

	/** Hands the first address found (null when none) to the listener on the main thread. */
	private class Answer implements Geocoder.GeocodeListener {
		private final ReverseGeoCodeOption mReverse;

		Answer(ReverseGeoCodeOption reverse) {
			mReverse = reverse;
		}

		@Override
		public void onGeocode(List<Address> addresses) {
			deliver(addresses.isEmpty() ? null : addresses.get(0));
		}

		@Override
		public void onError(String errorMessage) {
			deliver(null);
		}

		private void deliver(final Address address) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mListener == null) {
						return;
					}
					if (mReverse == null) {
						mListener.onGetGeoCodeResult(new GeoCodeResult(address));
					} else {
						mListener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(mReverse.mLocation, address));
					}
				}
			});
		}
	}
}
