/*
 * Lets the user type an address and geocodes it to a point with the map SDK's GeoCoder. That point
 * is then reverse-geocoded to get a formatted address, city and coordinates, which are shown and
 * returned as the activity result on OK. The search button starts the chain, and this activity
 * receives both callbacks as the listener. The GeoCoder is destroyed along with the activity.
 */
package com.dalderio.wowo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.dalderio.wowo.R;
import com.dalderio.wowo.utils.ToastUtil;

public class SearchAddressActivity extends BaseActivity implements View.OnClickListener, OnGetGeoCoderResultListener {

	private ImageButton mBackBtn, mSearchBtn, mOkBtn;
	private EditText mAddressEdit;
	private TextView mAddressText;
	private GeoCoder mSearch;
	/**
	 * Filled only by a successful reverse geocode; until then they stay null.
	 */
	private String mAddress, mCity, mLatitude, mLongitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_address);
		mBackBtn = (ImageButton) findViewById(R.id.btn_back);
		mSearchBtn = (ImageButton) findViewById(R.id.btn_search_address);
		mOkBtn = (ImageButton) findViewById(R.id.btn_ok);
		mAddressEdit = (EditText) findViewById(R.id.et_address);
		mAddressText = (TextView) findViewById(R.id.tv_address);
		mBackBtn.setOnClickListener(this);
		mSearchBtn.setOnClickListener(this);
		mOkBtn.setOnClickListener(this);
		// Prefills the box with any address the caller passed.
		mAddressEdit.setText(getIntent().getStringExtra("address"));

		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_search_address:
				// Passes an empty city together with the typed text.
				mSearch.geocode(new GeoCodeOption().city("").address(mAddressEdit.getText().toString()));
				break;
			case R.id.btn_ok:
				Intent data = new Intent();
				// Returns whatever the last successful lookup stored; if no lookup succeeded,
				// these extras are null.
				data.putExtra("address", mAddress);
				data.putExtra("city", mCity);
				data.putExtra("latitude", mLatitude);
				data.putExtra("longitude", mLongitude);
				setResult(RESULT_OK, data);
				finish();
				break;

			default:
				break;
		}
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// A null result or any error code ends the chain with a toast and leaves earlier values
		// untouched.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			ToastUtil.showShortToast(this, "未能找到该地址");
			return;
		}
		// Second step: the found point is turned back into an address, which supplies the city and
		// the formatted text.
		mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(result.getLocation()));
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			ToastUtil.showShortToast(this, "未能找到该地址");
			return;
		}
		mAddress = result.getAddress();
		mCity = result.getAddressDetail().city;
		// Coordinates are kept as strings, the form in which RoutePlanActivity reads latitude and
		// longitude extras.
		mLatitude = String.valueOf(result.getLocation().latitude);
		mLongitude = String.valueOf(result.getLocation().longitude);
		mAddressText.setText(mAddress);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the GeoCoder created in onCreate.
		mSearch.destroy();
	}
}
