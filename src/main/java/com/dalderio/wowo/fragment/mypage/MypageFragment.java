/*
 * Shows a user's profile page: the signed-in user's own page, or another user's page with follow
 * controls and navigation to that user's shared location. onActivityCreated sets the own-page or
 * other-page controls, attaches the collection adapter, redraws any cached profile and then
 * requests a fresh one. getUserProfile stores the reply in mypageResponse and calls initView to
 * fill the views. One onClick handles every button, including rows in the navigation popup, which
 * is built with this fragment as its listener. Follow, unfollow and location-sharing requests
 * update only the affected views when they succeed, without reloading the profile.
 */
package com.dalderio.wowo.fragment.mypage;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviPara;
import com.dalderio.wowo.R;
import com.dalderio.wowo.WoxingApplication;
import com.dalderio.wowo.activity.CollectActivity;
import com.dalderio.wowo.activity.FootprintActivity;
import com.dalderio.wowo.activity.RoutePlanActivity;
import com.dalderio.wowo.adapter.PostCollectAdapter;
import com.dalderio.wowo.custom.NavigatePopupWindow;
import com.dalderio.wowo.custom.NoScrollGridView;
import com.dalderio.wowo.entity.Collect;
import com.dalderio.wowo.entity.response.MypageResponse;
import com.dalderio.wowo.entity.response.Response;
import com.dalderio.wowo.fragment.BaseFragment;
import com.dalderio.wowo.fragment.campsite.CampDetailFragment;
import com.dalderio.wowo.http.HttpManager;
import com.dalderio.wowo.service.LocationService;
import com.dalderio.wowo.utils.AddressUtil;
import com.dalderio.wowo.utils.BitmapManager;
import com.dalderio.wowo.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;

/**
 * The fragment has constructors with arguments, which lint flags for fragments; this annotation
 * turns that check off.
 */
@SuppressLint("ValidFragment")
public class MypageFragment extends BaseFragment {
	/**
	 * The user whose profile is shown, sent to the server as show_user_id; it can differ from
	 * WoxingApplication.userId, which is always sent as the viewer.
	 */
	private String mUserId;
	private String mUsername;
	/**
	 * The latest profile reply. It stays null until the first request succeeds, which is why
	 * several click cases check it first.
	 */
	private MypageResponse mypageResponse;
	private ImageButton mNavigateBtn, mBackButton, mSettingButton, mFootprintButton, mShareButton, mNoShareButton,moreButton;
	private NoScrollGridView mCollectGridView;
	private PostCollectAdapter postCollectAdapter;
	private List<Collect> collects;
	private TextView mTitleText, mUserAddressText, mUserDescriptionText, mFootprintCountText, mFansCountText, mFollowInCountText;
	private Button mProfileEditBtn,mBindBtn,mUnBindBtn;
	private ImageView mHeadImage;
	private LinearLayout mFootprintLayout, mFansLayout, mFollowInLayout;
	/**
	 * Opens the signed-in user's own page, taking the id and name from WoxingApplication.
	 */
	public MypageFragment() {
		this.mUserId = WoxingApplication.userId;
		this.mUsername = WoxingApplication.userName;
		isOtherPage = false;
	}
	/**
	 * Compares the given id with the signed-in user's id to choose own-page or other-page mode.
	 * Only in other-page mode is user_name stored, because only that mode uses it as the title
	 * before the profile arrives. isFromActivity chooses how the back button leaves the page.
	 */
	public MypageFragment(String user_id, String user_name,boolean isFromActivity) {
		if(user_id.equals(WoxingApplication.userId)){
			isOtherPage = false;
		}else{
			this.isOtherPage = true;
			this.mUsername = user_name;
		}
		this.mUserId = user_id;
		this.isFromActivity = isFromActivity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
		// The collection grid starts hidden below and becomes visible only when initView receives
		// a non-empty collection list.
		View view = inflater.inflate(R.layout.mypage, null);
		mBackButton = (ImageButton) view.findViewById(R.id.btn_back);
		mNavigateBtn = (ImageButton) view.findViewById(R.id.btn_navigate);
		mFootprintButton = (ImageButton) view.findViewById(R.id.btn_foot_print);
		mTitleText = (TextView) view.findViewById(R.id.tv_title);
		mShareLocationLayout = (RelativeLayout) view.findViewById(R.id.rl_share_location);
		mSettingButton = (ImageButton) view.findViewById(R.id.btn_setting);
		mHeadImage = (ImageView) view.findViewById(R.id.iv_head);
		mUserAddressText = (TextView) view.findViewById(R.id.tv_city);
		mUserDescriptionText = (TextView) view.findViewById(R.id.tv_description);
		mCollectGridView = (NoScrollGridView) view.findViewById(R.id.gv_collect);
		mBackButton.setOnClickListener(this);
		mCollectGridView.setVisibility(View.GONE);
		mShareButton = (ImageButton) view.findViewById(R.id.btn_share);
		mNoShareButton = (ImageButton) view.findViewById(R.id.btn_no_share);
		moreButton = (ImageButton) view.findViewById(R.id.btn_more);
		mFootprintLayout = (LinearLayout) view.findViewById(R.id.ll_footprint);
		mFansLayout = (LinearLayout) view.findViewById(R.id.ll_fans);
		mFollowInLayout = (LinearLayout) view.findViewById(R.id.ll_follow_in_count);
		mFootprintCountText = (TextView) view.findViewById(R.id.tv_footprint_count);
		mFansCountText = (TextView) view.findViewById(R.id.tv_fans_count);
		mFollowInCountText = (TextView) view.findViewById(R.id.tv_follow_in_count);
		mProfileEditBtn = (Button) view.findViewById(R.id.btn_profile_edit);
		mBindBtn = (Button) view.findViewById(R.id.btn_bind);
		mUnBindBtn = (Button) view.findViewById(R.id.btn_unbind);
		mNavigateBtn.setOnClickListener(this);
		mShareButton.setOnClickListener(this);
		mNoShareButton.setOnClickListener(this);
		mSettingButton.setOnClickListener(this);
		mFootprintButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);
		mFootprintLayout.setOnClickListener(this);
		mFansLayout.setOnClickListener(this);
		mFollowInLayout.setOnClickListener(this);
		mProfileEditBtn.setOnClickListener(this);
		mBindBtn.setOnClickListener(this);
		mUnBindBtn.setOnClickListener(this);
		
		// The tapped position indexes collects, which initView sets from the same list it hands to
		// the adapter, so the positions match. The item id is stored as a string and parsed to an
		// int for the detail page.
		mCollectGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Collect collect = collects.get(position);
				mActivity.replaceContent(new CampDetailFragment(Integer.parseInt(collect.getId()), false), true);
			}
		});
		return view;
	}
	
	/**
	 * Sends the new location-sharing flag for the signed-in user. "0" hides the location and any
	 * other value shows it. On success it swaps the share and no-share buttons, so tapping the
	 * visible share button (which sends "0") brings up the no-share button.
	 */
	private void share(final String is_visible){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", WoxingApplication.userId);
		params.put("access_token", WoxingApplication.accessToken);
		params.put("is_visible", is_visible);
		HttpManager manager = new HttpManager(mActivity, true, true);
		manager.post("https://203.0.113.10/user/update_visible", params, Response.class, new HttpManager.HttpListener() {

			@Override
			public void onSuccess(Response response) {
				if(is_visible.equals("0")){
					mShareButton.setVisibility(View.GONE);
					mNoShareButton.setVisibility(View.VISIBLE);
				}else{
					mShareButton.setVisibility(View.VISIBLE);
					mNoShareButton.setVisibility(View.GONE);
				}
			}
		});
	}
	
	/**
	 * Requests the profile of mUserId as seen by the signed-in user. On success it caches the
	 * reply and sets isShare from the user's is_share string, so "0" gives false and "1" gives
	 * true. It then redraws the page.
	 */
	private void getUserProfile(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", WoxingApplication.userId);
		params.put("show_user_id", mUserId);
		params.put("access_token", WoxingApplication.accessToken);
		HttpManager manager = new HttpManager(mActivity, true, true);
		manager.post("https://203.0.113.10/user/mypage", params, MypageResponse.class, new HttpManager.HttpListener() {

			@Override
			public void onSuccess(Response response) {
				mypageResponse = (MypageResponse) response;
				isShare = Integer.parseInt(mypageResponse.getUser().getIs_share()) != 0;
				initView();
			}
		});
	}
	/**
	 * Whether the shown user shares a location; it is set only from the profile reply and decides
	 * whether the navigate button opens the popup.
	 */
	private boolean isShare;
	/**
	 * Created again on each navigate tap; the popup's click cases in onClick dismiss this
	 * instance.
	 */
	NavigatePopupWindow popupWindow;
	/**
	 * True when the page belongs to someone other than the signed-in user; it switches the header
	 * controls and turns on the follow and unfollow buttons.
	 */
	private boolean isOtherPage;
	private boolean isFromActivity;
	private RelativeLayout mShareLocationLayout;

	/**
	 * Fills every profile view from mypageResponse. It needs postCollectAdapter to exist already,
	 * and onActivityCreated creates it before any call reaches here. Address and description are
	 * hidden when empty rather than shown as blank lines.
	 */
	private void initView() {
		mTitleText.setText(mypageResponse.getUser().getName());
		if (!TextUtils.isEmpty(mypageResponse.getUser().getAddress())) {
			mUserAddressText.setText(mypageResponse.getUser().getAddress());
			mUserAddressText.setVisibility(View.VISIBLE);
		} else {
			mUserAddressText.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(mypageResponse.getUser().getDescription())) {
			mUserDescriptionText.setText(mypageResponse.getUser().getDescription());
			mUserDescriptionText.setVisibility(View.VISIBLE);
		} else {
			mUserDescriptionText.setVisibility(View.GONE);
		}
		mFansCountText.setText(String.valueOf(mypageResponse.getFans_count()));
		mFollowInCountText.setText(String.valueOf(mypageResponse.getFollow_count()));
		mFootprintCountText.setText(String.valueOf(mypageResponse.getFootprint_count()));
		BitmapManager bitmapManager = new BitmapManager(mActivity);
		bitmapManager.loadBitmap(mypageResponse.getUser().getIcon(), mHeadImage);
		collects = mypageResponse.getCollect();
		postCollectAdapter.refreshAdapter(mypageResponse.getCollect());
		
		// The grid is only ever made visible here and never hidden again, so a reload that returns
		// an empty list leaves an earlier visible grid in place.
		if(collects != null && collects.size()!= 0){
			mCollectGridView.setVisibility(View.VISIBLE);
		}
		// Same is_share rule as in getUserProfile: "0" shows the no-share button and any other
		// number shows the share button.
		if(Integer.parseInt(mypageResponse.getUser().getIs_share()) == 0){
			mNoShareButton.setVisibility(View.VISIBLE);
			mShareButton.setVisibility(View.GONE);
		}else{
			mNoShareButton.setVisibility(View.GONE);
			mShareButton.setVisibility(View.VISIBLE);
		}
		
		// is_follow 0 means the viewer does not follow this user yet, so only the follow button
		// appears. The buttons stay hidden on one's own page.
		if(isOtherPage){
			if(mypageResponse.getIs_follow() == 0){
				mBindBtn.setVisibility(View.VISIBLE);
				mUnBindBtn.setVisibility(View.GONE);
			}else{
				mBindBtn.setVisibility(View.GONE);
				mUnBindBtn.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Sets the controls for each mode before any data arrives. Both branches hide follow and
		// unfollow, and initView shows the right one only once is_follow is known.
		if (isOtherPage) {
			mShareLocationLayout.setVisibility(View.GONE);
			mSettingButton.setVisibility(View.GONE);
			mNavigateBtn.setVisibility(View.VISIBLE);
			mTitleText.setText(mUsername);
			mBindBtn.setVisibility(View.GONE);
			mUnBindBtn.setVisibility(View.GONE);
			mProfileEditBtn.setVisibility(View.GONE);
		} else {
			mShareLocationLayout.setVisibility(View.VISIBLE);
			mSettingButton.setVisibility(View.VISIBLE);
			mNavigateBtn.setVisibility(View.GONE);
			mTitleText.setText(getString(R.string.mypage));
			mBindBtn.setVisibility(View.GONE);
			mUnBindBtn.setVisibility(View.GONE);
			mProfileEditBtn.setVisibility(View.VISIBLE);
		}
		// The adapter is kept across view recreation, so a page returning from the back stack
		// reuses it. It must exist before initView runs.
		if (postCollectAdapter == null) {
			postCollectAdapter = new PostCollectAdapter(mActivity, collects);
		}
		mCollectGridView.setAdapter(postCollectAdapter);
		// A profile cached from an earlier load is drawn at once so the page is not blank, and the
		// request below then replaces it with fresh data.
		if(mypageResponse != null){
			initView();
		}
		getUserProfile();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// A page started as its own activity closes that activity; otherwise it removes itself
			// from the host activity's content stack.
			if(isFromActivity){
				mActivity.finish();
			}else{
				mActivity.removeContent();
			}
			break;
		case R.id.btn_bind:
			bindUser();
			break;
			
		case R.id.btn_unbind:
			unBindUser();
			break;
		case R.id.btn_navigate:
			// The popup opens only when the user shares a location and the reply includes a
			// latitude; otherwise a toast says that this user does not share a current location.
			if(isShare && !TextUtils.isEmpty(mypageResponse.getUser().getLatitude())){
				popupWindow = new NavigatePopupWindow(mActivity, this,false);
				popupWindow.showAtLocation(mActivity.findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}else{
				ToastUtil.showShortToast(mActivity, "该窝友没有共享当前位置");
			}
			break;
		case R.id.btn_more:
			if(mypageResponse != null){
				Intent intent = new Intent(mActivity,CollectActivity.class);
				intent.putExtra("user_id", mUserId);
				intent.putExtra("username", mypageResponse.getUser().getName());
				startActivity(intent);
			}
			break;
		// The share button is shown while sharing is on, so tapping it sends "0" to turn sharing
		// off; the no-share button does the reverse.
		case R.id.btn_share:
			share("0");
			break;
		case R.id.btn_no_share:
			share("1");
			break;
		case R.id.btn_foot_print:
			if (mypageResponse != null) {
				Intent intent = new Intent(mActivity,FootprintActivity.class);
				intent.putExtra("user_id", mUserId);
				intent.putExtra("username", mypageResponse.getUser().getName());
				startActivity(intent);
			}
			break;
		case R.id.btn_setting:
			mActivity.replaceContent(new SettingFragment(mypageResponse), true);
			break;
		case R.id.ll_footprint:
			if (mypageResponse != null) {
				Intent intent2 = new Intent(mActivity,FootprintActivity.class);
				intent2.putExtra("user_id", mUserId);
				intent2.putExtra("username", mypageResponse.getUser().getName());
				startActivity(intent2);
			}
			break;
		case R.id.ll_fans:
			mActivity.replaceContent(new FansFragment(mUserId), true);
			break;
		case R.id.ll_follow_in_count:
			mActivity.replaceContent(new FollowInFragment(mUserId), true);
			break;
		case R.id.btn_profile_edit:
			if (mypageResponse != null) {
				mActivity.replaceContent(new ProfileEditFragment(mypageResponse, true), true);
			}
			break;
		case R.id.tv_cancel:
			popupWindow.dismiss();
			break;
		// Opens the in-app route planner and passes the shown user's latitude and longitude as the
		// strings received from the server.
		case R.id.tv_navi_woxing:
			popupWindow.dismiss();
			Intent intent = new Intent(mActivity,RoutePlanActivity.class);
			intent.putExtra("latitude", mypageResponse.getUser().getLatitude());
			intent.putExtra("longitude", mypageResponse.getUser().getLongitude());
			mActivity.startActivity(intent);
			break;
		case R.id.tv_navi_baidu:
			popupWindow.dismiss();
			// The start point is the device position that LocationService keeps as strings and the
			// end point is the shown user's position; both are parsed to doubles.
			LatLng pt1 = new LatLng(Double.parseDouble(LocationService.latitude), Double.parseDouble(LocationService.longitude));
			LatLng pt2 = new LatLng(Double.parseDouble(mypageResponse.getUser().getLatitude()), Double.parseDouble(mypageResponse.getUser().getLongitude()));
            NaviPara para = new NaviPara();
            para.startPoint = pt1;
            para.startName = "从这里开始";
            para.endPoint = pt2;
            para.endName = "到这里结束";
            try {            	
                 BaiduMapNavigation.openBaiduMapNavi(para, mActivity);
            } catch (BaiduMapAppNotSupportNaviException e) {
                e.printStackTrace();
                AlertDialog.Builder builder=new AlertDialog.Builder(mActivity);
                builder.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");
                builder.setTitle("提示");
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					dialog.dismiss();
    					BaiduMapNavigation.getLatestBaiduMapApp(mActivity);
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
			// This choice works only if the package com.autonavi.minimap is installed; otherwise a
			// toast says that map app is not installed.
			if (isInstalled(mActivity,"com.autonavi.minimap")) {
				// The coordinates go through AddressUtil.bdToMars before being placed in the app's
				// navi URI, and setPackage makes only that package receive the intent.
				LatLng ll = AddressUtil.bdToMars(Double.parseDouble(mypageResponse.getUser().getLatitude()), Double.parseDouble(mypageResponse.getUser().getLongitude()));
				Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("androidamap://navi?sourceApplication=窝行天下&lat="+ll.latitude+"&lon="+ll.longitude+"&dev=0"));
				intent2.setPackage("com.autonavi.minimap");
				startActivity(intent2);
			}else{
				ToastUtil.showShortToast(mActivity, "尚未安装高德地图.");
			}
			break;
		}
	}
	
	/**
	 * Follows the shown user. On success the displayed fan count goes up by one, for example "12"
	 * becomes "13", without reloading the profile, and the follow button changes to unfollow.
	 */
	private void bindUser(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", WoxingApplication.userId);
		params.put("access_token", WoxingApplication.accessToken);
		params.put("friend_id", mUserId);
		HttpManager manager = new HttpManager(mActivity, true, true);
		manager.post("https://203.0.113.10/friend/follow", params, Response.class, new HttpManager.HttpListener() {
			
			@Override
			public void onSuccess(Response response) {
				// Reads the count back from the TextView that initView filled with a number, so
				// the text must still hold a plain integer.
				int fansCount = Integer.parseInt(mFansCountText.getText().toString());
				mFansCountText.setText(String.valueOf((fansCount + 1)));
				mBindBtn.setVisibility(View.GONE);
				mUnBindBtn.setVisibility(View.VISIBLE);
				
			}
		});
	}
	
	/**
	 * Unfollows the shown user. It mirrors bindUser: on success the displayed fan count goes down
	 * by one, for example "13" becomes "12", and the unfollow button changes back to follow.
	 */
	private void unBindUser(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", WoxingApplication.userId);
		params.put("access_token", WoxingApplication.accessToken);
		params.put("friend_id", mUserId);
		HttpManager manager = new HttpManager(mActivity, true, true);
		manager.post("https://203.0.113.10/friend/delete_friend", params, Response.class, new HttpManager.HttpListener() {
			
			@Override
			public void onSuccess(Response response) {
				int fansCount = Integer.parseInt(mFansCountText.getText().toString());
				mFansCountText.setText(String.valueOf((fansCount - 1)));
				mBindBtn.setVisibility(View.VISIBLE);
				mUnBindBtn.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Checks whether a package is installed by asking PackageManager for its application info. A
	 * NameNotFoundException means it is absent, so the method returns false and does not throw.
	 */
	public static boolean isInstalled(Context context, String packageName) {  
		boolean installed =false;  
		try {  
			PackageManager pm = context.getPackageManager();  
			pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);  
			installed =true;  
		} catch (PackageManager.NameNotFoundException e) {  
			installed =false;  
		}  
		return installed;  
	}   
}
