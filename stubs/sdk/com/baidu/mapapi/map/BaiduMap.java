/* Stand-in for the Baidu map SDK's map controller: keeps the map status, overlays, the shown info window and the
   listeners, and shows them on its MapView. */
package com.baidu.mapapi.map;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	private final MapView mView;
	MapStatus mStatus = new MapStatus(new LatLng(0, 0), 12);
	final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private InfoWindow mInfoWindow;
	private boolean mMyLocationEnabled;
	private MyLocationData mMyLocationData;
	private View mMyLocationView;
	private OnMapStatusChangeListener mStatusListener;
	private OnMapClickListener mMapClickListener;
	private OnMarkerClickListener mMarkerClickListener;

	BaiduMap(MapView view) {
		mView = view;
	}

	public MapStatus getMapStatus() {
		return mStatus;
	}

	public void setMapStatus(MapStatusUpdate update) {
		// Applies the status and notifies at once, as animateMapStatus does, since nothing
		// animates in this stub.
		animateMapStatus(update);
	}

	public void animateMapStatus(MapStatusUpdate update) {
		if (mStatusListener != null) {
			mStatusListener.onMapStatusChangeStart(mStatus);
		}
		MapStatus status = update.mStatus;
		mStatus = new MapStatus(status.target != null ? status.target : mStatus.target,
				Float.isNaN(status.zoom) ? mStatus.zoom : status.zoom);
		mView.requestLayout();
		mView.invalidate();
		// Start, change and finish all fire synchronously within this one call, whereas Baidu's
		// map reports them as the camera moves.
		if (mStatusListener != null) {
			mStatusListener.onMapStatusChange(mStatus);
			mStatusListener.onMapStatusChangeFinish(mStatus);
		}
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.create();
		mOverlays.add(overlay);
		if (overlay instanceof Marker) {
			final Marker marker = (Marker) overlay;
			ImageView icon = new ImageView(mView.getContext());
			if (marker.mIcon != null) {
				icon.setImageResource(marker.mIcon.mResId);
			}
			icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mMarkerClickListener != null) {
						mMarkerClickListener.onMarkerClick(marker);
					}
				}
			});
			// Each marker is a plain view pinned at its position, so no anchor, rotation or
			// dragging applies here.
			mView.addAt(icon, marker.getPosition(), ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, 0);
		}
		mView.invalidate();
		return overlay;
	}

	public void clear() {
		mOverlays.clear();
		mInfoWindow = null;
		mView.removeAllViews();
		showMyLocation();
		mView.invalidate();
	}

	public void showInfoWindow(InfoWindow infoWindow) {
		hideInfoWindow();
		mInfoWindow = infoWindow;
		if (infoWindow.mView.getParent() != null) {
			((ViewGroup) infoWindow.mView.getParent()).removeView(infoWindow.mView);
		}
		mView.addAt(infoWindow.mView, infoWindow.mPosition, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, infoWindow.mYOffset);
	}

	public void hideInfoWindow() {
		if (mInfoWindow != null) {
			mView.removeView(mInfoWindow.mView);
			mInfoWindow = null;
		}
	}

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
		showMyLocation();
	}

	public void setMyLocationData(MyLocationData data) {
		mMyLocationData = data;
		showMyLocation();
	}

	/** The own position is a small blue dot centred on it. */
	private void showMyLocation() {
		if (mMyLocationView == null) {
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(0xFF2A7BE4);
			dot.setStroke(2, 0xFFFFFFFF);
			mMyLocationView = new View(mView.getContext());
			mMyLocationView.setBackground(dot);
		}
		mView.removeView(mMyLocationView);
		if (mMyLocationEnabled && mMyLocationData != null) {
			int size = (int) (14 * mView.getResources().getDisplayMetrics().density);
			mView.addAt(mMyLocationView, new LatLng(mMyLocationData.latitude, mMyLocationData.longitude), size, size,
					size / 2);
		}
	}

	void mapClicked() {
		if (mMapClickListener != null) {
			// Reports the map centre rather than the tapped point that Baidu's map passes, and
			// onMapPoiClick is never called.
			mMapClickListener.onMapClick(mStatus.target);
		}
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		mStatusListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mMapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}

	public void setOnMyLocationClickListener(OnMyLocationClickListener listener) {
		// the app only clears it; the plain own-location dot takes no clicks
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMyLocationClickListener {
		boolean onMyLocationClick();
	}
}
