/*
 * Shows an advertising screen. Once the activity exists it posts the current user id and access
 * token with is_more set to 1, and for each returned ad it inflates a row, loads the image into it
 * and appends it to a vertical list. Tapping an image pushes a WebViewFragment for that ad's
 * redirect address, and the back button pops this screen. The BitmapManager must exist before the
 * request goes out, because the success callback uses it for every row.
 */
package com.dalderio.wowo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalderio.wowo.R;
import com.dalderio.wowo.WoxingApplication;
import com.dalderio.wowo.entity.Ad;
import com.dalderio.wowo.entity.response.AdResponse;
import com.dalderio.wowo.entity.response.Response;
import com.dalderio.wowo.http.HttpManager;
import com.dalderio.wowo.utils.BitmapManager;

import java.util.HashMap;

public class AdsFragment extends BaseFragment {

	private ImageButton mBackButton;
	private LinearLayout mAdList;
	private BitmapManager mBitmapManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ads, null);
		mBackButton = (ImageButton) view.findViewById(R.id.btn_back);
		mAdList = (LinearLayout) view.findViewById(R.id.ad_list);

		mBackButton.setOnClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Built here, before getAds, because the response handler calls it for each row.
		mBitmapManager = new BitmapManager(mActivity);
		getAds();
	}

	private void getAds() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", WoxingApplication.userId);
		params.put("access_token", WoxingApplication.accessToken);
		params.put("is_more", "1");
		new HttpManager(mActivity, true, true).post("https://203.0.113.1/advertising/advertising_list", params,
				AdResponse.class, new HttpManager.HttpListener() {

					@Override
					public void onSuccess(Response response) {
						// A null advertising list throws here; an empty list just leaves the
						// screen blank.
						for (final Ad ad : ((AdResponse) response).getAdvertising()) {
							View item = LayoutInflater.from(mActivity).inflate(R.layout.ad_item, null);
							ImageView image = (ImageView) item.findViewById(R.id.iv_ad);
							mBitmapManager.loadBitmap(ad.getImage_url(), image);
							image.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// ad is final so the anonymous listener can capture it, and
									// each row keeps its own ad.
									mActivity.replaceContent(new WebViewFragment(ad.getRedirect_url()), true);
								}
							});
							// Rows are appended in the order the server returned them.
							mAdList.addView(item);
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			mActivity.removeContent();
			break;
		}
	}
}
