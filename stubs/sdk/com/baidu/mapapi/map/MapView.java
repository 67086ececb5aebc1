/* Stand-in for the Baidu map SDK's map view: a plain map face that places markers, the info window and the own
   position as child views around the map status target, and draws polylines. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class MapView extends FrameLayout {
	final BaiduMap mMap;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context) {
		super(context);
		setBackgroundColor(0xFFE6EFDC);
		mPaint.setStyle(Paint.Style.STROKE);
		mMap = new BaiduMap(this);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMap.mapClicked();
			}
		});
	}

	public void showZoomControls(boolean show) {
		// the stand-in map has no zoom controls to show or hide
	}

	void addAt(View view, LatLng position, int width, int height, int yOffset) {
		Place place = new Place(width, height);
		place.position = position;
		place.yOffset = yOffset;
		addView(view, place);
	}

	/** Plain projection: 256 * 2^zoom pixels (dp) for 360 degrees, centred on the status target. */
	private float scale() {
		return (float) (256 * Math.pow(2, mMap.mStatus.zoom) / 360 * getResources().getDisplayMetrics().density);
	}

	private float x(LatLng ll) {
		return getWidth() / 2f + (float) (ll.longitude - mMap.mStatus.target.longitude) * scale();
	}

	private float y(LatLng ll) {
		return getHeight() / 2f - (float) (ll.latitude - mMap.mStatus.target.latitude) * scale();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getLayoutParams() instanceof Place) {
				Place place = (Place) child.getLayoutParams();
				int x = (int) x(place.position) - child.getMeasuredWidth() / 2;
				int y = (int) y(place.position) + place.yOffset;
				child.layout(x, y - child.getMeasuredHeight(), x + child.getMeasuredWidth(), y);
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		for (Overlay overlay : mMap.mOverlays) {
			if (overlay instanceof Polyline) {
				Polyline line = (Polyline) overlay;
				mPaint.setColor(line.mColor);
				mPaint.setStrokeWidth(line.mWidth);
				List<LatLng> points = line.mPoints;
				for (int i = 1; i < points.size(); i++) {
					canvas.drawLine(x(points.get(i - 1)), y(points.get(i - 1)), x(points.get(i)), y(points.get(i)), mPaint);
				}
			}
		}
		super.dispatchDraw(canvas);
	}

	/** Where a child stands: its bottom centre at the position, moved by yOffset pixels. */
	static class Place extends FrameLayout.LayoutParams {
		LatLng position;
		int yOffset;

		Place(int width, int height) {
			super(width, height);
		}
	}
}
