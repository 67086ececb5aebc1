/* Stand-in for the Google Maps SDK's GoogleMap: a plain renderer; markers and the shown info window are child views placed around the camera target. */
package com.google.android.gms.maps;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {

	final FrameLayout mView;

	private CameraPosition mCamera = new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(2).build();

	private final UiSettings mUiSettings = new UiSettings();

	private InfoWindowAdapter mInfoWindowAdapter;

	private OnInfoWindowClickListener mOnInfoWindowClickListener;

	private View mInfoWindow, mInfoWindowMarker;

	private final View.OnClickListener mMarkerClick = new View.OnClickListener() {

		@Override
		public void onClick(View markerView) {
			// A marker click only opens the info window here; the Maps SDK by default also moves
			// the camera to centre the marker.
			final Marker marker = (Marker) markerView.getTag();
			if (mInfoWindow != null) {
				hideInfoWindow((Marker) mInfoWindowMarker.getTag());
			}
			// Without an adapter no window opens here, unlike the Maps SDK, whose default window
			// shows the title and snippet.
			if (mInfoWindowAdapter == null) {
				return;
			}
			View window = mInfoWindowAdapter.getInfoWindow(marker);
			if (window == null) {
				window = mInfoWindowAdapter.getInfoContents(marker);
			}
			if (window == null) {
				return;
			}
			window.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mOnInfoWindowClickListener != null) {
						mOnInfoWindowClickListener.onInfoWindowClick(marker);
					}
				}
			});
			mInfoWindow = window;
			mInfoWindowMarker = markerView;
			mView.addView(window, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	};

	GoogleMap(Context context) {
		mView = new FrameLayout(context) {

			@Override
			protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
				// plain projection: 256 * 2^zoom pixels for 360 degrees, north up
				double scale = 256 * Math.pow(2, mCamera.zoom) / 360;
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					View markerView = child == mInfoWindow ? mInfoWindowMarker : child;
					LatLng position = ((Marker) markerView.getTag()).getPosition();
					int x = (right - left) / 2 + (int) ((position.longitude - mCamera.target.longitude) * scale);
					int y = (bottom - top) / 2 - (int) ((position.latitude - mCamera.target.latitude) * scale);
					if (child == mInfoWindow) {
						y -= markerView.getMeasuredHeight();
					}
					int width = child.getMeasuredWidth();
					child.layout(x - width / 2, y - child.getMeasuredHeight(), x - width / 2 + width, y);
				}
			}
		};
		mView.setBackgroundColor(0xFFE6EEDC);
	}

	public Marker addMarker(MarkerOptions options) {
		ImageView markerView = new ImageView(mView.getContext());
		Marker marker = new Marker(this, options, markerView);
		markerView.setTag(marker);
		markerView.setOnClickListener(mMarkerClick);
		mView.addView(markerView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return marker;
	}

	/** Removes the info window if the given marker shows it (Marker.hideInfoWindow). */
	public void hideInfoWindow(Marker marker) {
		if (mInfoWindow != null && mInfoWindowMarker.getTag() == marker) {
			mView.removeView(mInfoWindow);
			mInfoWindow = null;
			mInfoWindowMarker = null;
		}
	}

	public void clear() {
		mView.removeAllViews();
		mInfoWindow = null;
		mInfoWindowMarker = null;
	}

	public CameraPosition getCameraPosition() {
		return mCamera;
	}

	public void animateCamera(CameraUpdate update) {
		// The camera jumps to the new position at once, with no animation, unlike the Maps SDK.
		mCamera = update.mPosition;
		mView.requestLayout();
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public void setMyLocationEnabled(boolean enabled) {
		// the plain map draws no own-location dot
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		mInfoWindowAdapter = adapter;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		mOnInfoWindowClickListener = listener;
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}
}
