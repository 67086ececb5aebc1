/*
 * Shows nearby campsites as markers on a Baidu map and, when Google Play services are available,
 * on a Google map that sits in the same screen. The user can filter the markers by category, jump
 * to a city picked from a local SQLite table, and open a campsite's detail screen. The device
 * position comes from static fields on LocationService; onResume and the registered MyBroadCast
 * both feed resetCurrentPosition. On the first fix that method chooses the visible map and calls
 * animationCameraAndGetData, which recentres both maps and calls getCampsite. The HTTP response
 * replaces mCampsites and calls resetMarkers, which draws the same filtered markers on both maps.
 */
package com.dalderio.wowo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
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
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.SupportMapFragment;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.dalderio.wowo.R;
import com.dalderio.wowo.WoxingApplication;
import com.dalderio.wowo.adapter.CityListAdapter;
import com.dalderio.wowo.custom.GuideDialog;
import com.dalderio.wowo.custom.MyLetterListView;
import com.dalderio.wowo.data.Screen;
import com.dalderio.wowo.data.SystemSetting;
import com.dalderio.wowo.db.DBManager;
import com.dalderio.wowo.entity.Campsite;
import com.dalderio.wowo.entity.CityModel;
import com.dalderio.wowo.entity.response.NearlyCampsiteResponse;
import com.dalderio.wowo.entity.response.Response;
import com.dalderio.wowo.http.HttpManager;
import com.dalderio.wowo.service.LocationService;
import com.dalderio.wowo.utils.AddressUtil;
import com.dalderio.wowo.utils.DialogUtil;
import com.dalderio.wowo.utils.Dip2px;
import com.dalderio.wowo.utils.GoogleMapUtils;
import com.dalderio.wowo.utils.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class LookForWowoActivity extends BaseActivity implements View.OnClickListener, OnGetGeoCoderResultListener {

    public LocationClient mLocationClient = null;
    private ImageButton mBackBtn;
    private ImageButton mCurrentButton;
    private ImageButton mSearchCityBtn;
    private ImageButton mRecordButton;
    private ImageButton mRefreshCenterButton;
    private TextView mCityText, mCityText2;
    private View popupView;

    private ImageButton mChangeToListBtn;

    private Button testBtn, testGoogleBtn;

    private GoogleMap mGoogleMap;
    private Button mToBaiduButton;
    private Button mToGoogleButton;

    /**
     * Last device position copied from LocationService in resetCurrentPosition. It stays null
     * until the first fix, so btn_current and onActivityResult do nothing before then.
     */
    private LatLng currentLatLng = null;
    /**
     * True until resetCurrentPosition runs once. It gates the one-time choice of map and the
     * initial camera move, and the map status listener reads it to know when the first fix has
     * happened.
     */
    boolean isFirstLoc = true;
    /**
     * Keeps the tips banner hidden while the map settles. After isFirstLoc turns false, the next
     * finished map move (normally the camera move to the first fix) only clears this flag, so the
     * banner first shows on the move after that.
     */
    boolean isFirstShowToast = true;

    private GeoCoder mSearch = null;

    private String latlongStr, city;
    /**
     * Filled by the btn_test_google handler. city2 keeps its previous value when reverse geocoding
     * fails or finds no address.
     */
    private String latlongStr2, city2;

    private RelativeLayout cityLayout;
    private ListView cityListView;
    private MyLetterListView letterListView;
    private String[] sections;
    private ArrayList<CityModel> mCityNames;

    private CityListAdapter cityListAdapter;
    /**
     * Maps each name_sort value to the index of its first row in mCityNames, so touching a letter
     * can scroll the city list to that group.
     */
    private HashMap<String, Integer> alphaIndexer;

    /**
     * Baidu marker icons are built once per activity and shared by every marker that resetMarkers
     * draws; the Google icons are built per marker instead.
     */
    private BitmapDescriptor bdWoWo = BitmapDescriptorFactory.fromResource(R.drawable.marker_wowo);
    private BitmapDescriptor bdAttraction = BitmapDescriptorFactory.fromResource(R.drawable.marker_attraction);
    private BitmapDescriptor bdStay = BitmapDescriptorFactory.fromResource(R.drawable.marker_stay);
    private BitmapDescriptor bdFood = BitmapDescriptorFactory.fromResource(R.drawable.marker_food);
    private BitmapDescriptor bdEnterainment = BitmapDescriptorFactory.fromResource(R.drawable.marker_enterainment);

    /**
     * Latest campsite list from the server, or null before the first successful response.
     * resetMarkers draws nothing while it is null.
     */
    private List<Campsite> mCampsites = null;

    private MyBroadCast myBroadCast = null;
    /**
     * Selected tab, 0 to 5. The value 0 means all campsites, and 1 to 5 select campsite types 0 to
     * 4 in resetMarkers.
     */
    private int type = 0;
    private RadioGroup mTabGroup;
    private boolean needRefresh = false;

    private InfoWindow mInfoWindow;
    
    private FrameLayout mGoogleMapLayout;
    private FrameLayout mBaiduMapLayout;
    
    private RelativeLayout mTipsLayout;
    private TextView locationText;
    /**
     * Open only inside initCityAdapter; getCityNames reads through it, so it must run between the
     * open and the close.
     */
    private SQLiteDatabase database;
    
    private BaiduMap mBaiduMap;
    
    /**
     * Tracks which map is currently shown; btn_refresh_center reads its search centre from that
     * map.
     */
    private boolean isGoogleMap = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.look_for_wowo);
        mBackBtn = (ImageButton) findViewById(R.id.btn_back);
        testBtn = (Button) findViewById(R.id.btn_test);
        testGoogleBtn = (Button) findViewById(R.id.btn_test_google);
        mSearchCityBtn = (ImageButton) findViewById(R.id.btn_search_city);
        mCurrentButton = (ImageButton) findViewById(R.id.btn_current);
        mCityText = (TextView) findViewById(R.id.tv_city);
        mCityText2 = (TextView) findViewById(R.id.tv_city2);
        mRecordButton = (ImageButton) findViewById(R.id.btn_record_camp);
        cityListView = (ListView) findViewById(R.id.city_list);
        letterListView = (MyLetterListView) findViewById(R.id.cityLetterListView);
        // The city list takes half of Screen.screenWidth, for example 540 px on a 1080 px screen,
        // and the full height of its parent.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cityListView.getLayoutParams();
        params.width = Screen.screenWidth / 2;
        params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        cityListView.setLayoutParams(params);

        cityLayout = (RelativeLayout) findViewById(R.id.city_layout);

        mTabGroup = (RadioGroup) findViewById(R.id.rg_tab);

        mRefreshCenterButton = (ImageButton) findViewById(R.id.btn_refresh_center);
        
        mTipsLayout = (RelativeLayout) findViewById(R.id.rl_tips);
        
        mGoogleMapLayout = (FrameLayout) findViewById(R.id.fl_google_map);
        mBaiduMapLayout = (FrameLayout) findViewById(R.id.fl_baidu_map);
        
        mToBaiduButton = (Button) findViewById(R.id.btn_change_to_baidu);
        mToGoogleButton = (Button) findViewById(R.id.btn_change_to_google);
        
        mChangeToListBtn = (ImageButton) findViewById(R.id.btn_change_to_list);

        // Changing a tab only updates type and redraws from the cached mCampsites.
        mTabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio_all:
                        type = 0;
                        break;
                    case R.id.radio_wowo:
                        type = 1;
                        break;
                    case R.id.radio_attraction:
                        type = 2;
                        break;
                    case R.id.radio_stay:
                        type = 3;
                        break;
                    case R.id.radio_food:
                        type = 4;
                        break;
                    case R.id.radio_enterainment:
                        type = 5;
                        break;

                    default:
                        break;
                }
                // 不用再次访问服务器
                resetMarkers();
            }
        });

        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                cityLayout.setVisibility(View.GONE);

                // The position indexes mCityNames directly, which matches because the adapter is
                // built from the same list. Coordinates are stored as strings, so a non-numeric
                // value throws NumberFormatException here.
                CityModel cityModel = mCityNames.get(position);
                animationCameraAndGetData(Double.parseDouble(cityModel.getLatitude()),
                        Double.parseDouble(cityModel.getLongitude()));
            }
        });
        letterListView.setOnTouchingLetterChangedListener(new MyLetterListView.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // Letters with no matching city map to null and are ignored, so the list does not
                // move.
                if (alphaIndexer.get(s) != null) {
                    int position = alphaIndexer.get(s);
                    cityListView.setSelection(position);
                }
            }
        });
        mBackBtn.setOnClickListener(this);
        mSearchCityBtn.setOnClickListener(this);
        mCurrentButton.setOnClickListener(this);
        mRecordButton.setOnClickListener(this);
        testBtn.setOnClickListener(this);
        testGoogleBtn.setOnClickListener(this);
        mRefreshCenterButton.setOnClickListener(this);
        mToBaiduButton.setOnClickListener(this);
        mToGoogleButton.setOnClickListener(this);
        mChangeToListBtn.setOnClickListener(this);

        // This activity is the listener for the Baidu GeoCoder; the instance is released in
        // onDestroy.
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);

        // Both maps are set up whatever map ends up visible, because resetCurrentPosition and the
        // switch buttons only toggle the layouts afterwards.
        initBaiduMap();
        initGoogleMap();
        
        final SystemSetting setting = new SystemSetting(this);
        // The guide shows until it is dismissed once, which stores "OK" under the key so later
        // visits skip it.
        if (TextUtils.isEmpty(setting.getValue("key_guide_look_for_wowo"))) {
            new GuideDialog(this, R.drawable.guide_look_for_wowo, new GuideDialog.GuideDismissListener() {
                
                @Override
                public void onDialogDissmiss() {
                    setting.setValue("key_guide_look_for_wowo", "OK");
                }
            }).show();
        }
    }

    private void initBaiduMap() {
        // The null check makes repeated calls no-ops, so the listeners are attached only once.
        if (mBaiduMap == null) {
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(
                    R.id.bmapView);
            mapFragment.getMapView().showZoomControls(false);
            mBaiduMap = mapFragment.getBaiduMap();
            mBaiduMap.setMyLocationEnabled(true);
            
            
            mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
                
                @Override
                public void onMapStatusChangeStart(MapStatus arg0) {
                    
                }
                
                @Override
                public void onMapStatusChangeFinish(MapStatus arg0) {
                    // Once isFirstShowToast is false, every finished move shows the tips for 2000
                    // ms. Each move posts its own hide, so the first pending hide can close a
                    // banner that a later move opened.
                    if (!isFirstShowToast) {
                        mTipsLayout.setVisibility(View.VISIBLE);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            
                            @Override
                            public void run() {
                                mTipsLayout.setVisibility(View.GONE);
                                
                            }
                        }, 2000);
                    }
                    
                    // Clearing the flag only after isFirstLoc is false means moves before and
                    // during the first fix never show the banner.
                    if (!isFirstLoc && isFirstShowToast) {
                        isFirstShowToast = false;
                    }
                }
                
                @Override
                public void onMapStatusChange(MapStatus arg0) {
                    
                }
            });
            
            mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

                @Override
                public boolean onMapPoiClick(MapPoi arg0) {
                    return false;
                }

                @Override
                public void onMapClick(LatLng arg0) {
                    // Tapping an empty part of the map closes any open campsite popup.
                    mBaiduMap.hideInfoWindow();
                }
            });

            mBaiduMap.setOnMyLocationClickListener(null);

            mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
                public boolean onMarkerClick(final Marker marker) {
                    // A fresh popup is inflated for every click and stored in popupView, replacing
                    // the one from the previous click.
                    popupView = getLayoutInflater().inflate(R.layout.pop_layout, null);
                    locationText = (TextView) popupView.findViewById(R.id.tv_location);
                    locationText.setText(marker.getTitle());

                    LatLng ll = marker.getPosition();
                    // 创建InfoWindow
                    mInfoWindow = new InfoWindow(popupView, ll,
                            -Dip2px.dip2px(getApplicationContext(), 32));

                    popupView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mBaiduMap.hideInfoWindow();
                            // The id comes from the Bundle that resetMarkers attaches to each
                            // Baidu marker, and it falls back to 0 if the key is absent.
                            int campsiteId = marker.getExtraInfo().getInt(
                                    "campsite_id", 0);
                            Intent intent = new Intent(LookForWowoActivity.this,
                                    PostDetailActivity.class);
                            intent.putExtra("campsite_id", campsiteId);
                            // Request code 0 makes onActivityResult reload nearby campsites when
                            // the detail screen returns RESULT_OK.
                            startActivityForResult(intent, 0);
                        }
                    });
                    mBaiduMap.showInfoWindow(mInfoWindow);
                    return false;
                }
            });
        }
    }
    
    private void initGoogleMap() {
        if (mGoogleMap == null) {
            // getMap can return null, for example when Google Play services are missing, so
            // mGoogleMap may stay null. Every Google map use in this class checks for that.
            mGoogleMap = ((com.google.android.gms.maps.SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
            if (mGoogleMap != null) {
                mGoogleMap.setMyLocationEnabled(true);
                mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
                mGoogleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                    
                    @Override
                    public View getInfoWindow(com.google.android.gms.maps.model.Marker marker) {
                        // Returning a full custom view from getInfoWindow makes the map use it as
                        // the whole window, which is why getInfoContents can return null.
                        popupView = getLayoutInflater().inflate(R.layout.pop_layout, null);
                        locationText = (TextView) popupView.findViewById(R.id.tv_location);
                        locationText.setText(marker.getTitle());
                        return popupView;
                    }
                    
                    @Override
                    public View getInfoContents(com.google.android.gms.maps.model.Marker arg0) {
                        return null;
                    }
                });
                
                mGoogleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    
                    @Override
                    public void onInfoWindowClick(com.google.android.gms.maps.model.Marker marker) {
                        marker.hideInfoWindow();
                        // The snippet holds the campsite id as text, set in resetMarkers. A
                        // non-numeric id would throw NumberFormatException here.
                        int campsiteId = Integer.parseInt(marker.getSnippet());
                        Intent intent = new Intent(LookForWowoActivity.this,PostDetailActivity.class);
                        intent.putExtra("campsite_id", campsiteId);
                        startActivityForResult(intent, 0);
                    }
                });
            }
        }
    }


    /**
     * 根据type获取指定的露营数据
     */
    private List<Campsite> getCheckedCampsites(int type) {
        List<Campsite> checkedCampsites = new ArrayList<Campsite>();
        // The type argument is the campsite type (0 to 4), not the tab index, and mCampsites must
        // be non-null; resetMarkers checks that before calling.
        for (Campsite campsite : mCampsites) {
            if (campsite.getType() == type) {
                checkedCampsites.add(campsite);
            }
        }
        return checkedCampsites;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If LocationService already has a position, it is applied at once; otherwise the screen
        // waits for the location broadcast.
        if (!TextUtils.isEmpty(LocationService.latitude) && !TextUtils.isEmpty(LocationService.longitude)) {
            resetCurrentPosition();
        }
        if (myBroadCast == null) {
            myBroadCast = new MyBroadCast();
        }
        // The receiver is registered on every resume and unregistered in onPause, so position
        // updates arrive only while this screen is in the foreground.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dalderio.wowo.broadcast.LocationBroadCast");
        registerReceiver(myBroadCast, filter);
    }

    private void resetCurrentPosition() {
        // The location marker is updated on every call, but the camera moves only on the first
        // fix, so later updates do not pull the view away from where the user panned.
        MyLocationData locData = new MyLocationData.Builder().latitude(Double.parseDouble(LocationService.latitude))
                .longitude(Double.parseDouble(LocationService.longitude)).build();
        mBaiduMap.setMyLocationData(locData);
        currentLatLng = new LatLng(Double.parseDouble(LocationService.latitude),
                Double.parseDouble(LocationService.longitude));
        if (isFirstLoc) {
            isFirstLoc = false;
            // In China the Baidu map shows, with a button to switch to Google. Elsewhere the
            // Google map shows if Play services report SUCCESS. Otherwise the Baidu map shows with
            // both switch buttons hidden, leaving isGoogleMap false.
            if (LocationService.isInChina) {
                isGoogleMap = false;
                mBaiduMapLayout.setVisibility(View.VISIBLE);
                mGoogleMapLayout.setVisibility(View.INVISIBLE);
                mToGoogleButton.setVisibility(View.VISIBLE);
                mToBaiduButton.setVisibility(View.GONE);
            } else {
                if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext()) == ConnectionResult.SUCCESS) {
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
                }
            }
            // The first fix both centres the maps and loads campsites around the device.
            animationCameraAndGetData(Double.parseDouble(LocationService.latitude),
                    Double.parseDouble(LocationService.longitude));
        }
    }

    /**
     * 移动当前地图的中心点，并获取中心点附近的露营地点
     */
    private void animationCameraAndGetData(double latitude, double longitude) {
        // 百度地图
        LatLng ll = new LatLng(latitude, longitude);

        // The Baidu map zooms to 12 while the Google map below zooms to 11. Both maps move
        // together, so switching maps shows the same area.
        MapStatusUpdate bdu = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(ll).zoom(12.0f)
                .build());
        if (bdu != null) {
            mBaiduMap.animateMapStatus(bdu);
        }

        // 谷歌地图
        if (mGoogleMap != null) {
            
            com.google.android.gms.maps.model.LatLng googleLl = new com.google.android.gms.maps.model.LatLng(ll.latitude, ll.longitude);
            CameraPosition cameraPosition = new CameraPosition.Builder().target(googleLl).zoom(11).bearing(0).tilt(0).build();
            mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }

        // Every recentre also reloads campsites around the new centre, so city picks and
        // btn_current refresh the markers.
        getCampsite(String.valueOf(latitude), String.valueOf(longitude));
    }

    /**
     * 根据地址位置获得附近露营地点
     */
    private void getCampsite(String latitude, String longitude) {
        HashMap<String, String> params = new HashMap<String, String>();
        // Requests carry the signed-in user's id and token from WoxingApplication's static fields.
        params.put("user_id", WoxingApplication.userId);
        params.put("access_token", WoxingApplication.accessToken);
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        SystemSetting setting = new SystemSetting(this);
        // The radius comes from the saved setting "key_wowo_range" and defaults to "500" when none
        // is stored.
        String range = setting.getValue("key_wowo_range");
        if (!TextUtils.isEmpty(range)) {
            params.put("range", range);
        } else {
            params.put("range", "500");
        }
        new HttpManager(this, true, true).post("https://203.0.113.10/campsite/get_nearly_campsite", params,
                NearlyCampsiteResponse.class, new HttpManager.HttpListener() {

                    @Override
                    public void onSuccess(Response response) {
                        // Only success is handled here; on any other outcome mCampsites and the
                        // markers keep their previous values.
                        NearlyCampsiteResponse nearlyCampsiteResponse = (NearlyCampsiteResponse) response;
                        mCampsites = nearlyCampsiteResponse.getCampsites();
                        resetMarkers();
                    }
                });
    }

    private void resetMarkers() {
        
        // Both maps are cleared before redrawing, so markers never pile up. If clearing throws,
        // the method returns without drawing anything.
        try {
            mBaiduMap.clear();
            if (mGoogleMap != null) {
                mGoogleMap.clear();
            }
        } catch (Exception e) {
            return;
        }
        
        if (mCampsites != null) {
            List<Campsite> checkedCampsites = null;
            // Tab index to campsite type is shifted by one. For example, tab 3 (stay) calls
            // getCheckedCampsites(2), which keeps only campsites whose getType() is 2, the type
            // drawn with marker_stay.
            switch (type) {
                case 0:
                    checkedCampsites = mCampsites;
                    break;
                case 1:
                    checkedCampsites = getCheckedCampsites(0);
                    break;
                case 2:
                    checkedCampsites = getCheckedCampsites(1);
                    break;
                case 3:
                    checkedCampsites = getCheckedCampsites(2);
                    break;
                case 4:
                    checkedCampsites = getCheckedCampsites(3);
                    break;
                case 5:
                    checkedCampsites = getCheckedCampsites(4);
                    break;

                default:
                    break;
            }
            // 谷歌地图
            if (mGoogleMap != null) {
                for (Campsite campsite : checkedCampsites) {
                    // Campsite coordinates are converted with AddressUtil.bdToMars before they are
                    // placed on the Google map, while the Baidu markers below use the raw values.
                    LatLng bdll = AddressUtil.bdToMars(Double.parseDouble(campsite.getLatitude()), Double.parseDouble(campsite.getLongitude()));
                    com.google.android.gms.maps.model.LatLng ll = new com.google.android.gms.maps.model.LatLng(bdll.latitude, bdll.longitude);

                    com.google.android.gms.maps.model.BitmapDescriptor gbd = null;
                    switch (campsite.getType()) {
                        case 0:
                            gbd = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.marker_wowo);
                            break;
                        case 1:
                            gbd = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.marker_attraction);
                            break;
                        case 2:
                            gbd = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.marker_stay);
                            break;
                        case 3:
                            gbd = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.marker_food);
                            break;
                        case 4:
                            gbd = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.marker_enterainment);
                            break;

                        // An unknown campsite type leaves the icon null.
                        default:
                            break;
                    }
                    
                    mGoogleMap.addMarker(new com.google.android.gms.maps.model.MarkerOptions().position(ll)
                            .title(campsite.getName())
                            .icon(gbd)
                            .snippet(campsite.getId()));
                }
            }
            // 百度地图
            for (Campsite campsite : checkedCampsites) {
                LatLng ll = new LatLng(Double.parseDouble(campsite.getLatitude()),
                        Double.parseDouble(campsite.getLongitude()));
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

                    default:
                        break;
                }
                OverlayOptions overlayOptions = new com.baidu.mapapi.map.MarkerOptions().position(ll).icon(bd).perspective(false).zIndex(0);
                // The marker title is shown in the popup, and the id Bundle is read back by the
                // Baidu marker click listener.
                Marker baiduMarker = (Marker) mBaiduMap.addOverlay(overlayOptions);
                baiduMarker.setTitle(campsite.getName());
                Bundle bundle = new Bundle();
                // The id is parsed to int here, so a non-numeric id throws while drawing.
                bundle.putInt("campsite_id", Integer.parseInt(campsite.getId()));
                baiduMarker.setExtraInfo(bundle);
            }
        }
    }

    private void initCityAdapter() {
        // The city list is built once and then cached, so later opens of the picker reuse the same
        // adapter and index.
        if (cityListAdapter == null) {
            DBManager dbManager = new DBManager(this);
            dbManager.openDateBase();
            dbManager.closeDatabase();
            database = SQLiteDatabase.openOrCreateDatabase(DBManager.DB_PATH + "/"
                    + "wxtx.db", null);
            mCityNames = getCityNames();
            // The database is closed right after the read, since nothing else here queries it.
            database.close();
            alphaIndexer = new HashMap<String, Integer>();
            sections = new String[mCityNames.size()];
            // For rows sorted as A, A, B, the loop records alphaIndexer {A=0, B=2} and sections
            // [A, null, B]. The " " placeholder for i = 0 makes the first row always start a
            // group.
            for (int i = 0; i < mCityNames.size(); i++) {
                String currentStr = mCityNames.get(i).getNameSort();
                String previousStr = (i - 1) >= 0 ? mCityNames.get(i - 1).getNameSort() : " ";
                if (!previousStr.equals(currentStr)) {
                    String name = mCityNames.get(i).getNameSort();
                    alphaIndexer.put(name, i);
                    sections[i] = name;
                }
            }
            cityListAdapter = new CityListAdapter(this, mCityNames);
            cityListView.setAdapter(cityListAdapter);
        }
    }

    private ArrayList<CityModel> getCityNames() {
        ArrayList<CityModel> names = new ArrayList<CityModel>();
        // 从数据库中读取城市
        Cursor cursor = database.rawQuery(
                "select * from t_city where location_flg = ? order by name_sort ", new String[] { "1" });
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            CityModel cityModel = new CityModel();
            cityModel.setCityName(cursor.getString(cursor.getColumnIndex("city_name")));
            cityModel.setNameSort(cursor.getString(cursor.getColumnIndex("name_sort")));
            cityModel.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
            cityModel.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
            names.add(cityModel);
        }
        cursor.close();
        return names;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mLocationClient != null) {
            mLocationClient.stop();
            mLocationClient = null;
        }
        // Pairs with the registerReceiver call in onResume, so the receiver is registered at most
        // once at a time.
        if (myBroadCast != null) {
            unregisterReceiver(myBroadCast);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSearch.destroy();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both child screens use request code 0, so returning RESULT_OK from either one reloads
        // campsites around the device position, not around the map centre.
        if (resultCode == RESULT_OK && requestCode == 0 && currentLatLng != null) {
            getCampsite(String.valueOf(currentLatLng.latitude), String.valueOf(currentLatLng.longitude));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            // The switch buttons hide the other map with GONE, while resetCurrentPosition uses
            // INVISIBLE; either way only one map layout is visible.
            case R.id.btn_change_to_baidu:
                mToBaiduButton.setVisibility(View.GONE);
                mToGoogleButton.setVisibility(View.VISIBLE);
                mGoogleMapLayout.setVisibility(View.GONE);
                mBaiduMapLayout.setVisibility(View.VISIBLE);
                isGoogleMap = false;
                break;
            case R.id.btn_change_to_google:
                // Switching to Google is allowed only when Play services report SUCCESS; otherwise
                // a message dialog is shown and isGoogleMap stays false.
                if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext()) == ConnectionResult.SUCCESS) {
                    mToBaiduButton.setVisibility(View.VISIBLE);
                    mToGoogleButton.setVisibility(View.GONE);
                    mGoogleMapLayout.setVisibility(View.VISIBLE);
                    mBaiduMapLayout.setVisibility(View.GONE);
                    isGoogleMap = true;
                } else {
                    //Google服务不可用
                    DialogUtil.showMessageDialog(this, getString(R.string.google_service_not_avilable));
                }
                break;
            case R.id.btn_test:// 测试
                if (TextUtils.isEmpty(latlongStr)) {
                    mCityText.setText("没有获取到当前位置,请再次点击测试按钮获取。");
                } else {
                    mCityText.setText(latlongStr + city);
                }
                break;
            case R.id.btn_search_city:
                // The same button opens and closes the city picker, and the first open builds the
                // list from the database.
                if (cityLayout.getVisibility() == View.GONE) {
                    initCityAdapter();
                    cityLayout.setVisibility(View.VISIBLE);
                } else {
                    cityLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.btn_change_to_list:
                Intent i = new Intent(this, WowoListActivity.class);
                startActivity(i);
                break;
            case R.id.btn_current:
                if (currentLatLng != null) {
                    animationCameraAndGetData(currentLatLng.latitude, currentLatLng.longitude);
                }
                break;
            case R.id.btn_record_camp:
                startActivityForResult(new Intent(this, RecordPostActivity.class), 0);
                break;
            case R.id.btn_refresh_center:
                // Refreshes around the centre of the visible map. The Baidu map is used whenever
                // the Google map is hidden or was never created.
                if (isGoogleMap && mGoogleMap != null) {
                    com.google.android.gms.maps.model.LatLng ll = mGoogleMap.getCameraPosition().target;
                    getCampsite(String.valueOf(ll.latitude), String.valueOf(ll.longitude));
                } else {
                    LatLng ll = mBaiduMap.getMapStatus().target;
                    getCampsite(String.valueOf(ll.latitude), String.valueOf(ll.longitude));
                }
                break;
            case R.id.btn_test_google:// 测试
                // Reverse geocoding asks for at most one address and runs in the click handler.
                // When no location is available, the text shows whatever latlongStr2 and city2
                // held before.
                Location location = GoogleMapUtils.getInstance().getLocation(this);
                Geocoder gc = new Geocoder(this, Locale.getDefault());
                if (location != null) {
                    latlongStr2 = "经度:" + location.getLongitude() + ",纬度:="
                            + location.getLatitude();
                    try {
                        List<Address> addresses = gc.getFromLocation(location.getLatitude(),
                                location.getLongitude(), 1);
                        if (addresses != null && addresses.size() != 0) {
                            city2 = addresses.get(0).getAddressLine(0);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                mCityText2.setText(latlongStr2 + ",地址=" + city2);
                break;
            default:
                break;
        }

    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // A successful reverse geocode shows the address in a long toast; a null or failed result
        // shows a short failure toast.
        if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
			ToastUtil.showLongToast(getApplicationContext(), "address=" + result.getAddress());
        } else {
        	ToastUtil.showShortToast(getApplicationContext(), "未能获取到地址");
        }
    }

    /**
     * Any broadcast with the location action re-applies LocationService's static coordinates.
     * Extras on the received Intent are ignored.
     */
    private class MyBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            resetCurrentPosition();
        }

    }

}
