/*
 * Draws a map with a start marker at the current position held in LocationService and an end
 * marker at the latitude and longitude passed as string extras. A straight line joins the two, and
 * the map is zoomed so both fit. The back button only finishes the activity.
 */
package com.dalderio.wowo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.SupportMapFragment;
import com.baidu.mapapi.model.LatLng;
import com.dalderio.wowo.R;
import com.dalderio.wowo.service.LocationService;

import java.util.ArrayList;
import java.util.List;

public class RoutePlanActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton mBackBtn;
	private BaiduMap mBaiduMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.route_plan);
		mBackBtn = (ImageButton) findViewById(R.id.btn_back);
		mBackBtn.setOnClickListener(this);
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.bmapView);
		mBaiduMap = mapFragment.getBaiduMap();

		// Both the stored coordinates and the extras are strings. Double.parseDouble throws if any
		// of them is null or not numeric, so callers must supply both extras.
		LatLng start = new LatLng(Double.parseDouble(LocationService.latitude),
				Double.parseDouble(LocationService.longitude));
		LatLng end = new LatLng(Double.parseDouble(getIntent().getStringExtra("latitude")),
				Double.parseDouble(getIntent().getStringExtra("longitude")));
		mBaiduMap.addOverlay(new MarkerOptions().position(start).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_st)));
		mBaiduMap.addOverlay(new MarkerOptions().position(end).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_en)));
		List<LatLng> points = new ArrayList<LatLng>();
		points.add(start);
		points.add(end);
		// The colour is ARGB, alpha 0xAA over pure blue, and the line is drawn 10 pixels wide.
		mBaiduMap.addOverlay(new PolylineOptions().points(points).color(0xAA0000FF).width(10));

		// 缩放到能同时看到起点和终点
		double span = Math.max(Math.abs(start.latitude - end.latitude), Math.abs(start.longitude - end.longitude));
		// Each zoom level halves the visible degrees, so zoom is log2(360 / span), capped at 18. A
		// span of 0.01 degrees gives log2(36000), about 15.1. When start and end coincide the span
		// is 0, the quotient is Infinity and the cap gives 18.
		float zoom = (float) Math.min(18, Math.log(360 / span) / Math.log(2));
		// The centre is the plain midpoint of the two coordinates.
		LatLng center = new LatLng((start.latitude + end.latitude) / 2, (start.longitude + end.longitude) / 2);
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(center).zoom(zoom).build()));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;

			default:
				break;
		}
	}
}
