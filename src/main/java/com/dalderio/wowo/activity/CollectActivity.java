/*
 * Shows on a map the campsites a given user has collected. onCreate prepares both a Baidu and a
 * Google map and shows one, chosen from LocationService.isInChina and Google Play services
 * availability. Then getCollection posts the request, and its success callback stores the list and
 * calls resetMarkers, which draws every campsite on both maps. Tapping a marker's info window
 * opens PostDetailActivity with the campsite id, which travels in the Baidu marker's extra bundle
 * or in the Google marker's snippet. The two switch buttons only toggle which map layout is
 * visible.
 */
package com.dalderio.wowo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapClickListener;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.SupportMapFragment;
import com.baidu.mapapi.model.LatLng;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dalderio.wowo.R;
import com.dalderio.wowo.WoxingApplication;
import com.dalderio.wowo.entity.Campsite;
import com.dalderio.wowo.entity.response.NearlyCampsiteResponse;
import com.dalderio.wowo.entity.response.Response;
import com.dalderio.wowo.http.HttpManager;
import com.dalderio.wowo.http.HttpManager.HttpListener;
import com.dalderio.wowo.service.LocationService;
import com.dalderio.wowo.utils.AddressUtil;
import com.dalderio.wowo.utils.DialogUtil;
import com.dalderio.wowo.utils.Dip2px;

import java.util.HashMap;
import java.util.List;

public class CollectActivity extends BaseActivity implements OnClickListener {
	private BaiduMap mBaiduMap;
	private GoogleMap mGoogleMap;
	/**
	 * Baidu icons are built once and shared by every Baidu marker; the Google loop in resetMarkers
	 * builds its own descriptors because the two libraries use different descriptor types.
	 */
	private BitmapDescriptor bdWoWo = BitmapDescriptorFactory
			.fromResource(R.drawable.marker_wowo);
	private BitmapDescriptor bdAttraction = BitmapDescriptorFactory
			.fromResource(R.drawable.marker_attraction);
	private BitmapDescriptor bdStay = BitmapDescriptorFactory
			.fromResource(R.drawable.marker_stay);
	private BitmapDescriptor bdFood = BitmapDescriptorFactory
			.fromResource(R.drawable.marker_food);
	private BitmapDescriptor bdEnterainment = BitmapDescriptorFactory
			.fromResource(R.drawable.marker_enterainment);

	private ImageButton mBackButton;
	private Button mToBaiduButton, mToGoogleButton;
	private FrameLayout mBaiduMapLayout, mGoogleMapLayout;
	/**
	 * True while the Google map layout is the one shown.
	 */
	private boolean isGoogleMap = false;

	private View popupView;
	private TextView locationText;
	private TextView mTitleText;
	private InfoWindow mInfoWindow;

	/**
	 * Whose collection is shown, taken from the intent; it can differ from the logged-in
	 * WoxingApplication.userId.
	 */
	private String userId;
	private List<Campsite> campsites;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.foot_print);

		mBackButton = (ImageButton) findViewById(R.id.btn_back);
		mGoogleMapLayout = (FrameLayout) findViewById(R.id.fl_google_map);
		mBaiduMapLayout = (FrameLayout) findViewById(R.id.fl_baidu_map);
		mToBaiduButton = (Button) findViewById(R.id.btn_change_to_baidu);
		mToGoogleButton = (Button) findViewById(R.id.btn_change_to_google);
		mTitleText = (TextView) findViewById(R.id.tv_title);

		// Both maps are set up whatever is shown, so a later switch only changes visibility and
		// resetMarkers can fill both.
		initBaiduMap();
		initGoogleMap();
		// Inside China the Baidu map is shown with a button to Google; elsewhere Google is shown
		// with a button back to Baidu if Play services report SUCCESS, otherwise Baidu is shown
		// with no switch button at all and a dialog explains why.
		if (LocationService.isInChina) {
			isGoogleMap = false;
			mBaiduMapLayout.setVisibility(View.VISIBLE);
			mGoogleMapLayout.setVisibility(View.INVISIBLE);
			mToGoogleButton.setVisibility(View.VISIBLE);
			mToBaiduButton.setVisibility(View.GONE);
		} else {
			if (GooglePlayServicesUtil
					.isGooglePlayServicesAvailable(getApplicationContext()) == ConnectionResult.SUCCESS) {
				mGoogleMapLayout.setVisibility(View.VISIBLE);
				mBaiduMapLayout.setVisibility(View.INVISIBLE);
				mToGoogleButton.setVisibility(View.GONE);
				mToBaiduButton.setVisibility(View.VISIBLE);
				isGoogleMap = true;
			} else {
				mBaiduMapLayout.setVisibility(View.VISIBLE);
				mGoogleMapLayout.setVisibility(View.INVISIBLE);
				mToGoogleButton.setVisibility(View.GONE);
				mToBaiduButton.setVisibility(View.GONE);
				DialogUtil.showMessageDialog(this,
						getString(R.string.google_service_not_avilable));
			}
		}

		mBackButton.setOnClickListener(this);
		mToBaiduButton.setOnClickListener(this);
		mToGoogleButton.setOnClickListener(this);
		
		userId = getIntent().getStringExtra("user_id");
		String username = getIntent().getStringExtra("username");
		// The own-collection title is used only when the shown user is the logged-in user;
		// otherwise the name from the intent prefixes the title.
		if (WoxingApplication.userId.equals(userId)) {
			mTitleText.setText("我的收藏");
		} else {
			mTitleText.setText(username + "的收藏");
		}

		// Called last, after both maps exist, because the success callback draws markers on them.
		getCollection(userId);
	}

	private void initBaiduMap() {
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.bmapView);
		mapFragment.getMapView().showZoomControls(false);
		mBaiduMap = mapFragment.getBaiduMap();
		mBaiduMap.setMyLocationEnabled(true);
		// Starts at zoom 0; the view is not moved to any campsite afterwards.
		MapStatusUpdate u = MapStatusUpdateFactory
				.newMapStatus(new MapStatus.Builder().zoom(0).build());
		mBaiduMap.setMapStatus(u);
		mBaiduMap.setMyLocationEnabled(true);
		// A tap on empty map closes any open info window; returning false from the POI callback
		// leaves POI taps unhandled here.
		mBaiduMap.setOnMapClickListener(new OnMapClickListener() {

			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				return false;
			}

			@Override
			public void onMapClick(LatLng arg0) {
				// 隐藏infowindow
				if (mInfoWindow != null) {
					mBaiduMap.hideInfoWindow();
				}
			}
		});

		mBaiduMap.setOnMarkerClickListener(new OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(final Marker marker) {
				// A new popup is inflated for every tap, and popupView and locationText are
				// overwritten; the Google adapter writes the same fields.
				popupView = getLayoutInflater().inflate(R.layout.pop_layout,
						null);
				locationText = (TextView) popupView
						.findViewById(R.id.tv_location);
				locationText.setText(marker.getTitle());

				LatLng ll = marker.getPosition();
				// The negative y offset places the window above the marker's point instead of over
				// it.
				mInfoWindow = new InfoWindow(popupView, ll,
						-Dip2px.dip2px(getApplicationContext(), 32));
				popupView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mBaiduMap.hideInfoWindow();
						// Reads the id that resetMarkers put in the marker's bundle; a missing key
						// gives 0.
						int campsiteId = marker.getExtraInfo().getInt(
								"campsite_id", 0);
						Intent intent = new Intent(CollectActivity.this,
								PostDetailActivity.class);
						intent.putExtra("campsite_id", campsiteId);
						startActivity(intent);
					}
				});
				mBaiduMap.showInfoWindow(mInfoWindow);
				// Returning false lets the map also run its own default handling of the marker
				// tap.
				return false;
			}
		});
	}

	/**
	 * When getMap returns null, mGoogleMap stays null and resetMarkers skips the Google map
	 * entirely.
	 */
	private void initGoogleMap() {
		if (mGoogleMap == null) {
			mGoogleMap = ((com.google.android.gms.maps.SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();
			if (mGoogleMap != null) {
				mGoogleMap.setMyLocationEnabled(true);
				mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
				mGoogleMap
						.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

							// Because this returns a full view, the map uses it as the whole
							// window and does not ask getInfoContents.
							@Override
							public View getInfoWindow(
									final com.google.android.gms.maps.model.Marker marker) {
								popupView = getLayoutInflater().inflate(
										R.layout.pop_layout, null);
								locationText = (TextView) popupView
										.findViewById(R.id.tv_location);
								locationText.setText(marker.getTitle());

								return popupView;
							}

							@Override
							public View getInfoContents(
									com.google.android.gms.maps.model.Marker arg0) {
								return null;
							}

						});
				mGoogleMap
						.setOnInfoWindowClickListener(new OnInfoWindowClickListener() {

							@Override
							public void onInfoWindowClick(
									com.google.android.gms.maps.model.Marker marker) {
								marker.hideInfoWindow();
								// The snippet carries the campsite id as text, written in
								// resetMarkers; a snippet that is not a number throws
								// NumberFormatException.
								int campsiteId = Integer.parseInt(marker
										.getSnippet());
								Intent intent = new Intent(CollectActivity.this,
										PostDetailActivity.class);
								intent.putExtra("campsite_id", campsiteId);
								startActivityForResult(intent, 0);
							}
						});
			}
		}
	}

	/**
	 * user_id and access_token identify the logged-in caller, while show_user_id names whose
	 * collection is wanted.
	 */
	private void getCollection(String userId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", WoxingApplication.userId);
		params.put("access_token", WoxingApplication.accessToken);
		params.put("show_user_id", userId);

		HttpManager httpManager = new HttpManager(this, true, true);
		httpManager.post("https://203.0.113.10/user/user_collection_campsite", params,
				NearlyCampsiteResponse.class, new HttpListener() {
					@Override
					public void onSuccess(Response response) {
						NearlyCampsiteResponse nearlyCampsiteResponse = (NearlyCampsiteResponse) response;
						// The previous list is replaced as a whole and both maps are redrawn from
						// it.
						campsites = nearlyCampsiteResponse.getCampsites();
						resetMarkers();
					}
				});
	}

	/**
	 * Both maps are cleared first so that repeated calls never duplicate markers; a null list
	 * leaves them empty.
	 */
	private void resetMarkers() {
		mBaiduMap.clear();
		if (mGoogleMap != null) {
			mGoogleMap.clear();
		}
		if (campsites != null) {
			if (mGoogleMap != null) {
				for (Campsite campsite : campsites) {
					// Google markers take the position returned by AddressUtil.bdToMars for the
					// stored coordinates, while the Baidu loop below uses the stored coordinates
					// unchanged.
					LatLng bdll = AddressUtil.bdToMars(Double
							.parseDouble(campsite.getLatitude()), Double
							.parseDouble(campsite.getLongitude()));
					com.google.android.gms.maps.model.LatLng ll = new com.google.android.gms.maps.model.LatLng(
							bdll.latitude, bdll.longitude);
					com.google.android.gms.maps.model.BitmapDescriptor gbd = null;
					// Types 0 to 4 choose the same five icons as the Baidu loop.
					switch (campsite.getType()) {
					case 0:
						gbd = com.google.android.gms.maps.model.BitmapDescriptorFactory
								.fromResource(R.drawable.marker_wowo);

						break;
					case 1:
						gbd = com.google.android.gms.maps.model.BitmapDescriptorFactory
								.fromResource(R.drawable.marker_attraction);

						break;
					case 2:
						gbd = com.google.android.gms.maps.model.BitmapDescriptorFactory
								.fromResource(R.drawable.marker_stay);

						break;
					case 3:
						gbd = com.google.android.gms.maps.model.BitmapDescriptorFactory
								.fromResource(R.drawable.marker_food);

						break;
					case 4:
						gbd = com.google.android.gms.maps.model.BitmapDescriptorFactory
								.fromResource(R.drawable.marker_enterainment);
						break;
					}
					// The campsite id goes into the snippet so the info-window click listener can
					// recover it.
					mGoogleMap.addMarker(new MarkerOptions().position(ll)
							.title(campsite.getName()).icon(gbd)
							.snippet(campsite.getId()));
				}
			}

			for (Campsite campsite : campsites) {
				// Latitude and longitude arrive as strings; a value that is not a number makes
				// parseDouble throw and stops the drawing.
				LatLng ll = new LatLng(Double.parseDouble(campsite
						.getLatitude()), Double.parseDouble(campsite
						.getLongitude()));
				BitmapDescriptor bd = null;
				switch (campsite.getType()) {
				case 0:
					bd = bdWoWo;
					break;
				case 1:
					bd = bdAttraction;
					break;
				case 2:
					bd = bdStay;
					break;
				case 3:
					bd = bdFood;
					break;
				case 4:
					bd = bdEnterainment;
					break;
				}
				OverlayOptions ooA = new com.baidu.mapapi.map.MarkerOptions()
						.position(ll).icon(bd).perspective(false).zIndex(0);
				Marker m = (Marker) mBaiduMap.addOverlay(ooA);
				m.setTitle(campsite.getName());
				Bundle b = new Bundle();
				// The id is stored as an int here, whereas the Google marker keeps it as text.
				b.putInt("campsite_id", Integer.parseInt(campsite.getId()));
				m.setExtraInfo(b);
			}
		}
	}

	/**
	 * These lifecycle overrides only delegate to super; BaseActivity.onResume still starts the
	 * location service.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_change_to_baidu:
			mToBaiduButton.setVisibility(View.GONE);
			mToGoogleButton.setVisibility(View.VISIBLE);

			// The hidden map becomes GONE here, while onCreate used INVISIBLE.
			mGoogleMapLayout.setVisibility(View.GONE);
			mBaiduMapLayout.setVisibility(View.VISIBLE);
			isGoogleMap = false;
			break;
		case R.id.btn_change_to_google:
			// Play services are checked again on every tap, since their state may have changed
			// after onCreate.
			if (GooglePlayServicesUtil
					.isGooglePlayServicesAvailable(getApplicationContext()) == ConnectionResult.SUCCESS) {
			mToBaiduButton.setVisibility(View.VISIBLE);
			mToGoogleButton.setVisibility(View.GONE);

			mGoogleMapLayout.setVisibility(View.VISIBLE);
			mBaiduMapLayout.setVisibility(View.GONE);
			isGoogleMap = true;
			} else {
				DialogUtil.showMessageDialog(this,
						getString(R.string.google_service_not_avilable));
			}
			break;
		default:
			break;
		}
	}

}
