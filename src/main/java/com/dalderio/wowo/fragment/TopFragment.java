/*
 * Builds the home screen: a set of image buttons that open other screens, plus a strip of advert
 * images fetched from the server. onCreateView inflates and wires the buttons. onActivityCreated
 * then redraws any adverts fetched earlier, requests a fresh list and shows a guide dialog until
 * it has been dismissed once. getAd stores each reply in adResponse and initAdView renders it,
 * making every image open its web page inside the host. Every resume after the first posts the
 * last known coordinates from LocationService to the server.
 */
package com.dalderio.wowo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalderio.wowo.R;
import com.dalderio.wowo.WoxingApplication;
import com.dalderio.wowo.activity.LookForWowoActivity;
import com.dalderio.wowo.activity.NearbyActivity;
import com.dalderio.wowo.custom.GuideDialog;
import com.dalderio.wowo.data.SystemSetting;
import com.dalderio.wowo.entity.Ad;
import com.dalderio.wowo.entity.response.AdResponse;
import com.dalderio.wowo.entity.response.Response;
import com.dalderio.wowo.fragment.campsite.RecordCampFragment;
import com.dalderio.wowo.fragment.mypage.MypageFragment;
import com.dalderio.wowo.http.HttpManager;
import com.dalderio.wowo.service.LocationService;
import com.dalderio.wowo.utils.BitmapManager;

import java.util.HashMap;

public class TopFragment extends BaseFragment {

	private ImageButton mRecordPostBtn;
	private ImageButton mLookForWowoBtn;
	private ImageButton mNearByFriendBtn;
	private ImageButton mOwnBtn;
	private ImageButton mGrabPostBtn;
	private ImageButton mMoreBtn;
	private ImageButton mCreateHeroBtn;
	private ImageButton mActivityNoticeBtn;
	private LinearLayout mAdLayout;
	/**
	 * Last advert list from the server; it outlives view re-creation, so initAdView can redraw it
	 * before a new request returns.
	 */
	private AdResponse adResponse;
	private BitmapManager mBitmapManager;
	/**
	 * Lets onResume skip the resume that follows creation and send the location only on later
	 * returns to this screen.
	 */
	private boolean isFirstTime = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.top, null);
		mRecordPostBtn = (ImageButton) view.findViewById(R.id.btn_record);
		mLookForWowoBtn = (ImageButton) view.findViewById(R.id.btn_look_for_wowo);
		mNearByFriendBtn = (ImageButton) view.findViewById(R.id.btn_nearby_friend);
		mOwnBtn = (ImageButton) view.findViewById(R.id.btn_my_own);
		mMoreBtn = (ImageButton) view.findViewById(R.id.btn_more);
		mGrabPostBtn = (ImageButton) view.findViewById(R.id.btn_grab_post);
		mCreateHeroBtn = (ImageButton) view.findViewById(R.id.btn_create_hero);
		mActivityNoticeBtn = (ImageButton) view
				.findViewById(R.id.btn_activity_notice);

		mAdLayout = (LinearLayout) view.findViewById(R.id.ll_ad);
		
		mRecordPostBtn.setOnClickListener(this);
		mLookForWowoBtn.setOnClickListener(this);
		mNearByFriendBtn.setOnClickListener(this);
		mOwnBtn.setOnClickListener(this);
		mMoreBtn.setOnClickListener(this);
		mGrabPostBtn.setOnClickListener(this);
		mCreateHeroBtn.setOnClickListener(this);
		mActivityNoticeBtn.setOnClickListener(this);
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// On first creation adResponse is still null, so this call does nothing and the bitmap
		// manager can be created after it; when the view is rebuilt from the back stack, both
		// fields survive and the old adverts reappear at once.
		initAdView();
		
		if (mBitmapManager == null) {
			mBitmapManager = new BitmapManager(mActivity);
		}
		
		// get ad picture from server
		getAd();
		
		//如果首次启动APP则显示引导图
		final SystemSetting setting = new SystemSetting(mActivity);
		String guide = setting.getValue("key_guide_top");
		// An empty value means the guide was never dismissed; the dismiss callback stores a
		// non-empty marker so later launches skip the dialog. setting is final because the
		// anonymous listener captures it.
		if(TextUtils.isEmpty(guide)){
			GuideDialog guideDialog = new GuideDialog(mActivity, R.drawable.guide_top, new GuideDialog.GuideDismissListener() {
				
				@Override
				public void onDialogDissmiss() {
					setting.setValue("key_guide_top", "OK");
				}
			});
			
			guideDialog.show();
		}

	}

	private void getAd() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", WoxingApplication.userId);
		params.put("access_token", WoxingApplication.accessToken);
		params.put("is_more", "0");
		HttpManager manager = new HttpManager(mActivity, false, true);
		manager.post("https://203.0.113.1/advertising/advertising_list", params, AdResponse.class,
				new HttpManager.HttpListener() {

					@Override
					public void onSuccess(Response response) {
						// Stored before redrawing so that a later view re-creation can reuse this
						// reply.
						adResponse = (AdResponse) response;
						initAdView();
					}
				});
	}

	private void initAdView() {
		if (adResponse != null) {
			// Clearing first keeps banners from doubling, since this runs both from
			// onActivityCreated and after each fetch.
			mAdLayout.removeAllViews();
			// Each advert gets its own inflated item, and the final loop variable gives each click
			// listener that advert's own redirect URL.
			for (final Ad ad : adResponse.getAdvertising()) {
				View view = LayoutInflater.from(mActivity).inflate(
						R.layout.ad_item, null);
				ImageView adImage = (ImageView) view.findViewById(R.id.iv_ad);
				mBitmapManager.loadBitmap(ad.getImage_url(), adImage);
				adImage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mActivity.replaceContent(new WebViewFragment(ad.getRedirect_url()), true);
					}
				});
				mAdLayout.addView(view);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Example: creation triggers the first resume, which only clears the flag; coming back
		// from a pushed screen triggers the second, which posts the location.
		if(isFirstTime){
			isFirstTime = false;
		}else{
			sendLocationToServer();
		}
	}

	public void sendLocationToServer() {
		// Nothing is sent unless both static coordinates are non-empty, and the reply is not used.
		if (!TextUtils.isEmpty(LocationService.latitude)
				&& !TextUtils.isEmpty(LocationService.longitude)) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("user_id", WoxingApplication.userId);
			params.put("access_token", WoxingApplication.accessToken);
			params.put("latitude", LocationService.latitude);
			params.put("longitude", LocationService.longitude);
			HttpManager manager = new HttpManager(mActivity, false, false);
			manager.post("https://203.0.113.1/user/get_user_location", params,
					Response.class, new HttpManager.HttpListener() {

						@Override
						public void onSuccess(Response response) {
						}
					});
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// The more, record and my-page buttons swap fragments inside the host via replaceContent,
		// while the look-for and nearby buttons start separate activities.
		switch (v.getId()) {
		case R.id.btn_more:
			mActivity.replaceContent(new AdsFragment(), true);
			break;
		case R.id.btn_record:
			mActivity.replaceContent(new RecordCampFragment(), true);
			break;
		case R.id.btn_look_for_wowo:
			startActivity(new Intent(mActivity, LookForWowoActivity.class));
			break;
		case R.id.btn_nearby_friend:
			startActivity(new Intent(mActivity, NearbyActivity.class));
			break;
		case R.id.btn_my_own:
			mActivity.replaceContent(new MypageFragment(), true);
			break;
		}
	}
}
