/* Stand-in for the Google Maps SDK's CameraPosition: the map's target and zoom (the plain map stand-in draws north up and flat). */
package com.google.android.gms.maps.model;

public class CameraPosition {

	public final LatLng target;

	public final float zoom;

	private CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	public static class Builder {

		private LatLng mTarget;

		private float mZoom;

		public Builder target(LatLng target) {
			mTarget = target;
			return this;
		}

		public Builder zoom(float zoom) {
			mZoom = zoom;
			return this;
		}

		/**
		 * Bearing and tilt are dropped here, unlike the Maps SDK, which keeps both in the
		 * position.
		 */
		public Builder bearing(float bearing) {
			return this;
		}

		public Builder tilt(float tilt) {
			return this;
		}

		public CameraPosition build() {
			return new CameraPosition(mTarget, mZoom);
		}
	}
}
