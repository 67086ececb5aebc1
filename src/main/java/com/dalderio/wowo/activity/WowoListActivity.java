/*
 * Lists campsites near the current location. On create it posts the user's credentials, the
 * coordinates held by LocationService and a search range to the server, then hands the parsed list
 * to the adapter. Tapping a row opens PostDetailActivity with that campsite's id.
 */
package com.dalderio.wowo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.dalderio.wowo.R;
import com.dalderio.wowo.WoxingApplication;
import com.dalderio.wowo.adapter.WowoListAdapter;
import com.dalderio.wowo.data.SystemSetting;
import com.dalderio.wowo.entity.Campsite;
import com.dalderio.wowo.entity.response.NearlyCampsiteResponse;
import com.dalderio.wowo.entity.response.Response;
import com.dalderio.wowo.http.HttpManager;
import com.dalderio.wowo.service.LocationService;

import java.util.HashMap;
import java.util.List;

public class WowoListActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton mBackBtn;
	private ListView mWowoListView;
	private WowoListAdapter mWowoListAdapter;
	/**
	 * Replaced wholesale by each response. The item click handler reads rows by position from this
	 * list.
	 */
	private List<Campsite> mCampsites;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wowo_list);
		mBackBtn = (ImageButton) findViewById(R.id.btn_back);
		mBackBtn.setOnClickListener(this);
		mWowoListView = (ListView) findViewById(R.id.lv_wowo);
		// mCampsites is still null here; the adapter receives the list later through
		// refreshAdapter.
		mWowoListAdapter = new WowoListAdapter(this, mCampsites);
		mWowoListView.setAdapter(mWowoListAdapter);
		mWowoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(WowoListActivity.this, PostDetailActivity.class);
				// The id is a string on Campsite but is sent as an int extra, so a non-numeric id
				// throws NumberFormatException.
				intent.putExtra("campsite_id", Integer.parseInt(mCampsites.get(position).getId()));
				startActivity(intent);
			}
		});
		getCampsite();
	}

	private void getCampsite() {
		String range = new SystemSetting(this).getValue("key_wowo_range");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", WoxingApplication.userId);
		params.put("access_token", WoxingApplication.accessToken);
		params.put("latitude", LocationService.latitude);
		params.put("longitude", LocationService.longitude);
		// Falls back to "500" when no range has been saved, since getValue returns an empty string
		// for a missing key.
		params.put("range", TextUtils.isEmpty(range) ? "500" : range);
		// HttpManager parses the reply into the given response class. Only a success callback is
		// supplied here.
		new HttpManager(this, true, true).post("https://203.0.113.10/campsite/get_nearly_campsite", params,
				NearlyCampsiteResponse.class, new HttpManager.HttpListener() {

					@Override
					public void onSuccess(Response response) {
						// The cast holds because NearlyCampsiteResponse is the class passed to
						// post above.
						mCampsites = ((NearlyCampsiteResponse) response).getCampsites();
						mWowoListAdapter.refreshAdapter(mCampsites);
					}
				});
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
