/* Stand-in for the Google Maps SDK's UiSettings: the plain map stand-in has no on-screen controls. */
package com.google.android.gms.maps;

public class UiSettings {

	public void setZoomControlsEnabled(boolean enabled) {
		// no zoom controls are drawn
	}
}
