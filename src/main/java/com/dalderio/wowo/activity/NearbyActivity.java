/*
 * Shows nearby users on two stacked map views, a Baidu map and a Google map, with only one visible
 * at a time. From here the user can switch maps, open a user's page, or start navigation to a
 * marker. onCreate sets up both maps, picks the visible one, centres both on the stored location
 * and requests nearby users; the success callback stores users and systemTime and rebuilds the
 * markers on both maps. Google markers keep only their list index as snippet, so lookups go
 * through users, while Baidu markers carry their own title and extras. The navigate popup relies
 * on clickMarker and popupWindow being set by a Baidu info window before onClick handles its
 * buttons.
 */
package com.dalderio.wowo.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviPara;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.dalderio.wowo.R;
import com.dalderio.wowo.WoxingApplication;
import com.dalderio.wowo.custom.NavigatePopupWindow;
import com.dalderio.wowo.data.SystemSetting;
import com.dalderio.wowo.entity.User;
import com.dalderio.wowo.entity.response.NearlyUserResponse;
import com.dalderio.wowo.entity.response.Response;
import com.dalderio.wowo.http.HttpManager;
import com.dalderio.wowo.service.LocationService;
import com.dalderio.wowo.utils.AddressUtil;
import com.dalderio.wowo.utils.BitmapManager;
import com.dalderio.wowo.utils.DateUtil;
import com.dalderio.wowo.utils.DialogUtil;
import com.dalderio.wowo.utils.Dip2px;
import com.dalderio.wowo.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;

public class NearbyActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton mBackButton, mChangeListBtn;
	private FrameLayout mGoogleMapLayout, mBaiduMapLayout;
	private Button mToBaiduButton, mToGoogleButton;
	/**
	 * Shared by both maps' info-window builders; each marker tap or Google info-window request
	 * inflates a fresh view into it.
	 */
	private View popupView;
	public LocationClient mLocationClient = null;
	private BaiduMap mBaiduMap;
	private BitmapManager mBitmapManager = null;
	private GoogleMap mGoogleMap;
	/**
	 * Replaced only by the nearby-user response; Google marker snippets are indexes into this
	 * list, so it must be the list the current markers were built from.
	 */
	private List<User> users;
	/**
	 * Server time from the same response, used as the reference point for each user's vague
	 * last-login text.
	 */
	private String systemTime;
	private InfoWindow mInfoWindow;
	private BitmapDescriptor iconMarker = BitmapDescriptorFactory
			.fromResource(R.drawable.endpin_down);
	/**
	 * Tracks which map is showing; written by onCreate and the two switch buttons.
	 */
	private boolean isGoogleMap = false;
	/**
	 * Set together with clickMarker by a Baidu info window's navigation button; the cancel and
	 * navigation cases in onClick read both.
	 */
	NavigatePopupWindow popupWindow;
	Marker clickMarker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearby);
		
		mBackButton = (ImageButton) findViewById(R.id.btn_back);
		mGoogleMapLayout = (FrameLayout) findViewById(R.id.fl_google_map);
		mBaiduMapLayout = (FrameLayout) findViewById(R.id.fl_baidu_map);
		mToBaiduButton = (Button) findViewById(R.id.btn_change_to_baidu);
		mToGoogleButton = (Button) findViewById(R.id.btn_change_to_google);
		mChangeListBtn = (ImageButton) findViewById(R.id.btn_change_to_list);
		mBackButton.setOnClickListener(this);
		mToBaiduButton.setOnClickListener(this);
		mToGoogleButton.setOnClickListener(this);
		mChangeListBtn.setOnClickListener(this);
		mBitmapManager = new BitmapManager(this);
		// Both maps are set up whatever is shown, so switching later only changes visibility and
		// both maps receive markers.
		initBaiduMap();
		initGoogleMap();
		// Three outcomes: in China, Baidu shows with a switch-to-Google button; outside China
		// without Play services, Baidu shows with no switch button; otherwise Google shows with a
		// switch-to-Baidu button.
		if (LocationService.isInChina) {

			isGoogleMap = false;
			mBaiduMapLayout.setVisibility(View.VISIBLE);
			mGoogleMapLayout.setVisibility(View.INVISIBLE);
			mToGoogleButton.setVisibility(View.VISIBLE);
			mToBaiduButton.setVisibility(View.GONE);

		} else {
			// Check if Google Play service is available
			int status = GooglePlayServicesUtil
					.isGooglePlayServicesAvailable(getApplicationContext());

			// Both switch buttons are hidden here, so the Google view is never offered on this
			// path.
			if (status != ConnectionResult.SUCCESS) {
				mBaiduMapLayout.setVisibility(View.VISIBLE);
				mGoogleMapLayout.setVisibility(View.INVISIBLE);
				mToGoogleButton.setVisibility(View.GONE);
				mToBaiduButton.setVisibility(View.GONE);
			} else {

				mGoogleMapLayout.setVisibility(View.VISIBLE);
				mBaiduMapLayout.setVisibility(View.INVISIBLE);
				mToGoogleButton.setVisibility(View.GONE);
				mToBaiduButton.setVisibility(View.VISIBLE);
				isGoogleMap = true;
			}
		}
		// The stored coordinates are strings; if either is empty, both maps keep their default
		// view and no nearby request is sent.
		if (!TextUtils.isEmpty(LocationService.latitude) && !TextUtils.isEmpty(LocationService.longitude)) {

			// Baidu is centred at zoom 12, while Google below uses zoom 11 with flat bearing and
			// tilt.
			MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder()
					.target(new LatLng(Double.parseDouble(LocationService.latitude),
							Double.parseDouble(LocationService.longitude))).zoom(12).build());
			if (u != null) {
				mBaiduMap.animateMapStatus(u);
			}
			// mGoogleMap stays null when the fragment returned no map, so every Google call is
			// guarded.
			if (mGoogleMap != null) {
				com.google.android.gms.maps.model.LatLng gll = new com.google.android.gms.maps.model.LatLng(
						Double.parseDouble(LocationService.latitude), Double
								.parseDouble(LocationService.longitude));
				mGoogleMap.animateCamera(CameraUpdateFactory
						.newCameraPosition(new CameraPosition.Builder().target(gll).zoom(11)
								.bearing(0).tilt(0).build()));

			}

			getNearByFriend(LocationService.latitude, LocationService.longitude);
		}
		
	}

	private void initGoogleMap() {
		if (mGoogleMap == null) {
			// getMap can return no map, which the following null check covers; in that case no
			// Google listeners or markers are ever set.
			mGoogleMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(
					R.id.map)).getMap();
			if (mGoogleMap != null) {
				mGoogleMap.setMyLocationEnabled(true);
				mGoogleMap.getUiSettings().setZoomControlsEnabled(false);

				// getInfoWindow supplies the whole window, so getInfoContents returning null is
				// never used for content.
				mGoogleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

					@Override
					public View getInfoWindow(com.google.android.gms.maps.model.Marker marker) {
						// The snippet holds the index written in resetMarkers, e.g. "2" selects
						// users.get(2).
						User user = users.get(Integer.parseInt(marker.getSnippet()));
						popupView = getLayoutInflater().inflate(R.layout.nearby_head_layout, null);
						TextView usernameText = (TextView) popupView
								.findViewById(R.id.tv_username);
						TextView dateText = (TextView) popupView.findViewById(R.id.tv_date);
						ImageView userHeadImage = (ImageView) popupView.findViewById(R.id.iv_head);
						dateText.setText(DateUtil.getVagueTime(user.getLast_login_date(),
								systemTime));
						usernameText.setText(user.getName());
						mBitmapManager.loadBitmap(user.getIcon(), userHeadImage);

						return popupView;
					}

					@Override
					public View getInfoContents(com.google.android.gms.maps.model.Marker marker) {
						return null;
					}
				});
				mGoogleMap
						.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

							@Override
							public void onInfoWindowClick(com.google.android.gms.maps.model.Marker marker) {
								// The window is hidden before MypageActivity opens with the user's
								// name and id.
								marker.hideInfoWindow();
								User user = users.get(Integer.parseInt(marker.getSnippet()));
								Intent intent = new Intent(NearbyActivity.this,
										MypageActivity.class);
								intent.putExtra("name", user.getName());
								intent.putExtra("user_id", user.getId());
								startActivity(intent);

							}
						});

			}
		}
	}

	private void initBaiduMap() {
		if (mBaiduMap == null) {
			// The Baidu fragment must exist in the nearby layout; its zoom controls are hidden
			// before the map is taken from it.
			com.baidu.mapapi.map.SupportMapFragment mapFragment = (com.baidu.mapapi.map.SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.bmapView);
			mapFragment.getMapView().showZoomControls(false);
			mBaiduMap = mapFragment.getBaiduMap();
			mBaiduMap.setMyLocationEnabled(true);
			mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

				@Override
				public boolean onMapPoiClick(MapPoi mapPoi) {
					return false;
				}

				@Override
				public void onMapClick(LatLng latLng) {
					// Tapping empty map space closes any open Baidu info window.
					mBaiduMap.hideInfoWindow();
				}

			});
			mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

				@Override
				public boolean onMarkerClick(final Marker marker) {

					// Unlike the Google path, everything shown comes from the marker's own title
					// and extras, with no lookup in users.
					popupView = getLayoutInflater().inflate(R.layout.nearby_head_layout, null);
					TextView usernameText = (TextView) popupView.findViewById(R.id.tv_username);
					ImageView userHeadImage = (ImageView) popupView.findViewById(R.id.iv_head);
					TextView dateText = (TextView) popupView.findViewById(R.id.tv_date);
					usernameText.setText(marker.getTitle());
					ImageButton naviBtn = (ImageButton) popupView.findViewById(R.id.btn_navi);
					naviBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The marker is remembered so that the navigation cases in onClick
							// know the destination.
							clickMarker = marker;
							popupWindow = new NavigatePopupWindow(NearbyActivity.this,
									NearbyActivity.this, false);
							popupWindow.showAtLocation(findViewById(R.id.main),
									Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
						}
					});
					
					mBitmapManager.loadBitmap(marker.getExtraInfo().getString("icon"), userHeadImage);
					dateText.setText(marker.getExtraInfo().getString("date"));

					LatLng ll = marker.getPosition();
					// The window is anchored at the marker position and lifted by 32 dp converted
					// to pixels, so it sits above the pin.
					mInfoWindow = new InfoWindow(popupView, ll, -Dip2px
							.dip2px(NearbyActivity.this.getApplicationContext(), 32));
					// Tapping anywhere on the popup opens the user's page, using the user_id
					// stored in the marker extras.
					popupView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mBaiduMap.hideInfoWindow();

							Intent intent = new Intent(NearbyActivity.this, MypageActivity.class);
							intent.putExtra("name", marker.getTitle());
							intent.putExtra("user_id", marker.getExtraInfo().getString("user_id"));
							startActivity(intent);
						}
					});

					mBaiduMap.showInfoWindow(mInfoWindow);
					return false;
				}
			});

		}
	}

	private void getNearByFriend(final String latitude, final String longitude) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", WoxingApplication.userId);
		params.put("access_token", WoxingApplication.accessToken);
		params.put("latitude", latitude);
		params.put("longitude", longitude);
		// The search range comes from settings and falls back to "100" when unset or empty.
		String range = new SystemSetting(this).getValue("key_friend_range");
		if (!TextUtils.isEmpty(range)) {
			params.put("range", range);
		} else {
			params.put("range", "100");
		}

		new HttpManager(this, true, true).post("https://203.0.113.10/user/nearly_user", params,
				NearlyUserResponse.class, new HttpManager.HttpListener() {

					@Override
					public void onSuccess(Response response) {
						NearlyUserResponse nearlyUserResponse = (NearlyUserResponse) response;
						// users is replaced before the rebuild so that the index snippets written
						// by resetMarkers match this list.
						users = nearlyUserResponse.getUsers();
						systemTime = nearlyUserResponse.getSystem_time();
						resetMarkers(users);
					}

				});

	}

	private void resetMarkers(List<User> users) {
		// Markers are rebuilt only when the Baidu map exists; Google markers are added inside the
		// same loop.
		if (mBaiduMap != null) {
			try {
				// Both maps are cleared first so a repeated response does not stack duplicate
				// markers; an exception while clearing is printed and the rebuild continues.
				mBaiduMap.clear();
				if (mGoogleMap != null)
					mGoogleMap.clear();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (users != null) {
				for (int i = 0; i < users.size(); i++) {
					User user = users.get(i);
					// The user's string coordinates are parsed and used directly as Baidu
					// coordinates.
					LatLng ll = new LatLng(Double.parseDouble(user.getLatitude()),
							Double.parseDouble(user.getLongitude()));

					OverlayOptions ooA = new MarkerOptions().position(ll).icon(iconMarker)
							.perspective(false).zIndex(0);
					Marker m = (Marker) mBaiduMap.addOverlay(ooA);

					m.setTitle(user.getName());
					Bundle b = new Bundle();
					b.putString("icon", user.getIcon());
					b.putString("user_id", user.getId());
					// The vague date is computed once here against systemTime and shown later from
					// the extras.
					b.putString("date",
							DateUtil.getVagueTime(user.getLast_login_date(), systemTime));
					m.setExtraInfo(b);

					if (mGoogleMap != null) {
						// The same point is converted with bdToMars before it is placed on the
						// Google map, and the snippet records the list index i.
						LatLng bdll = AddressUtil.bdToMars(ll.latitude, ll.longitude);
						com.google.android.gms.maps.model.LatLng gll = new com.google.android.gms.maps.model.LatLng(
								bdll.latitude, bdll.longitude);
						// 添加标记
						mGoogleMap
								.addMarker(
										new com.google.android.gms.maps.model.MarkerOptions()
												.position(gll).snippet(String.valueOf(i)))
								.setIcon(
										com.google.android.gms.maps.model.BitmapDescriptorFactory
												.fromResource(R.drawable.endpin_down));
					}

				}
			}
		}

	}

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
		// Switching to Baidu hides the Google layout with GONE rather than the INVISIBLE used in
		// onCreate.
		case R.id.btn_change_to_baidu:
			mToBaiduButton.setVisibility(View.GONE);
			mToGoogleButton.setVisibility(View.VISIBLE);
			mGoogleMapLayout.setVisibility(View.GONE);
			mBaiduMapLayout.setVisibility(View.VISIBLE);
			isGoogleMap = false;
			break;
		case R.id.btn_change_to_google:

			// Play services are checked again on every switch; on failure a message dialog is
			// shown and the Baidu view stays.
			int status = GooglePlayServicesUtil
					.isGooglePlayServicesAvailable(getApplicationContext());
			if (status == ConnectionResult.SUCCESS) {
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
		case R.id.tv_cancel:
			popupWindow.dismiss();
			break;
		case R.id.btn_change_to_list:
			Intent i = new Intent(this, FriendListActivity.class);
			startActivity(i);
			break;
		case R.id.tv_navi_baidu:
			popupWindow.dismiss();
			// Navigation starts at the stored LocationService position and ends at the clicked
			// Baidu marker's unconverted position.
			LatLng pt1 = new LatLng(Double.parseDouble(LocationService.latitude),
					Double.parseDouble(LocationService.longitude));
			LatLng pt2 = new LatLng(clickMarker.getPosition().latitude, clickMarker.getPosition().longitude);
			NaviPara para = new NaviPara();
			para.startPoint = pt1;
			para.startName = "从这里开始";
			para.endPoint = pt2;
			para.endName = "到这里结束";
			try {
				BaiduMapNavigation.openBaiduMapNavi(para, this);
			} catch (BaiduMapAppNotSupportNaviException e) {
				e.printStackTrace();
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");
				builder.setTitle("提示");
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						BaiduMapNavigation.getLatestBaiduMapApp(NearbyActivity.this);
					}
				});

				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});

				builder.create().show();
			}
			break;
		case R.id.tv_navi_gaode:
			popupWindow.dismiss();
			// The external app is looked up by package; the marker position is converted with
			// bdToMars before the navigation URI is built from lat, lon and dev=0, and the intent
			// is limited to that package.
			if (isInstalled(this, "com.autonavi.minimap")) {
				LatLng ll = AddressUtil.bdToMars(clickMarker.getPosition().latitude
						, clickMarker.getPosition().longitude);
				Intent intent2 = new Intent(Intent.ACTION_VIEW,
						Uri.parse("androidamap://navi?sourceApplication=窝行天下&lat="
								+ ll.latitude + "&lon=" + ll.longitude +
								"&dev=0"));
				intent2.setPackage("com.autonavi.minimap");
				startActivity(intent2);
			} else {
				// When the package is missing, only a short toast is shown.
				ToastUtil.showShortToast(this, "尚未安装高德地图.");
			}
			break;
		}
	}

	/**
	 * Returns true when getApplicationInfo finds the package and false on NameNotFoundException;
	 * the returned info itself is discarded.
	 */
	public static boolean isInstalled(Context context, String packageName) {
		boolean installed = false;
		try {
			context.getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_META_DATA);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

}
