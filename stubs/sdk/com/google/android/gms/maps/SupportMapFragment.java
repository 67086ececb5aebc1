/* Stand-in for the Google Maps SDK's SupportMapFragment: shows the view of the plain GoogleMap stand-in. */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class SupportMapFragment extends Fragment {

	private GoogleMap mMap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mMap == null) {
			mMap = new GoogleMap(getActivity());
		}
		return mMap.mView;
	}

	/** The map, or null while there is no view or Play services are missing. */
	public GoogleMap getMap() {
		if (mMap == null || GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity()) != ConnectionResult.SUCCESS) {
			return null;
		}
		return mMap;
	}
}
