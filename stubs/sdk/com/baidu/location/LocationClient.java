/* Stand-in for the Baidu location SDK's client (a device): reports Android's last known position (gps, network,
   passive) on the main thread right after start() and then every scan span, with the address from Android's Geocoder. */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
			LocationManager.PASSIVE_PROVIDER };

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;

	private final Runnable mReport = new Runnable() {
		@Override
		public void run() {
			BDLocation location = locate();
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
				// With no known position the listeners are not called at all, whereas Baidu's
				// client still reports an error through getLocType.
				if (location != null && mStarted) {
					listener.onReceiveLocation(location);
				}
			}
			if (mStarted && mOption.mScanSpan >= 1000) {
				mHandler.postDelayed(this, mOption.mScanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		mContext = context.getApplicationContext();
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void start() {
		if (!mStarted) {
			mStarted = true;
			mHandler.post(mReport);
		}
	}

	public void stop() {
		mStarted = false;
		mHandler.removeCallbacks(mReport);
	}

	private BDLocation locate() {
		LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : PROVIDERS) {
			if (provider.equals(LocationManager.GPS_PROVIDER) && !mOption.mOpenGps) {
				continue;
			}
			try {
				// Only cached fixes are read and no updates are requested, so a device with none
				// reports nothing, unlike Baidu's client, which locates actively.
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			} catch (SecurityException e) {
				// no permission for this provider
			} catch (IllegalArgumentException e) {
				// the device has no such provider
			}
		}
		if (best == null) {
			return null;
		}
		String addrStr = null;
		String city = null;
		if (mOption.mNeedAddress) {
			try {
				List<Address> addresses = new Geocoder(mContext).getFromLocation(best.getLatitude(),
						best.getLongitude(), 1);
				if (addresses != null && !addresses.isEmpty()) {
					addrStr = addresses.get(0).getAddressLine(0);
					city = addresses.get(0).getLocality();
				}
			} catch (IOException e) {
				// no address service: the report has no address
			}
		}
		return new BDLocation(best.getLatitude(), best.getLongitude(), addrStr, city);
	}
}
