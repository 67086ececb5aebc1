/*
 * Lists nearby friends with avatar, name, distance rounded to two decimals and a vague last-login
 * time. The adapter is also the click listener for a NavigatePopupWindow. A row's navigate button
 * stores that friend's coordinates in shared fields and opens the popup. The popup's options then
 * read those fields to start Baidu SDK navigation from LocationService's current position, or to
 * launch an external map app by package name, converting the coordinates first. The Context must
 * be a BaseActivity whose layout contains R.id.main.
 */
package com.dalderio.wowo.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviPara;
import com.dalderio.wowo.R;
import com.dalderio.wowo.activity.BaseActivity;
import com.dalderio.wowo.custom.NavigatePopupWindow;
import com.dalderio.wowo.entity.User;
import com.dalderio.wowo.service.LocationService;
import com.dalderio.wowo.utils.AddressUtil;
import com.dalderio.wowo.utils.BitmapManager;
import com.dalderio.wowo.utils.DateUtil;
import com.dalderio.wowo.utils.ToastUtil;

import java.util.List;

public class FriendListAdapter extends BaseAdapter implements View.OnClickListener {
	private List<User> mUsers;
	private LayoutInflater inflater;
	private Context mContext;
	private BitmapManager mBitmapManager;
	/**
	 * Holds the popup opened most recently; onClick dismisses it, so it must be set before any
	 * popup option can be tapped.
	 */
	NavigatePopupWindow popupWindow;
	/**
	 * The server's current time, used as the reference for vague last-login text; it stays null
	 * until refreshAdapter is called.
	 */
	private String systemTime;
	/**
	 * The target friend's coordinates, written when a row's navigate button is tapped and read
	 * later by onClick, so they always belong to the row tapped last.
	 */
	private String latitude, longitude;

	public FriendListAdapter(Context context, List<User> users) {
		inflater = LayoutInflater.from(context);
		this.mUsers = users;
		mContext = context;
		mBitmapManager = new BitmapManager(context);
	}

	/**
	 * Replaces the list and the reference time together, so the distance and last-login texts are
	 * drawn from the same response.
	 */
	public void refreshAdapter(List<User> users, String systemTime) {
		this.mUsers = users;
		this.systemTime = systemTime;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mUsers == null ? 0 : mUsers.size();
	}

	@Override
	public Object getItem(int position) {
		return mUsers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.friend_list_item, null);
			holder = new ViewHolder();
			holder.mUserImage = (ImageView) convertView
					.findViewById(R.id.iv_user);
			holder.mUsernameText = (TextView) convertView
					.findViewById(R.id.tv_user_name);
			holder.mUserAddressText = (TextView) convertView
					.findViewById(R.id.tv_user_address);
			holder.mLastLoginTimeText = (TextView) convertView
					.findViewById(R.id.tv_last_login_time);
			holder.mNaviBtn = (ImageButton) convertView
					.findViewById(R.id.btn_navi);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final User user = mUsers.get(position);
		mBitmapManager.loadBitmap(user.getIcon(), holder.mUserImage);
		holder.mUsernameText.setText(user.getName());
		// Throws NumberFormatException if dis is null or not numeric. The value is rounded to two
		// decimals, for example 3.14159 gives round(314.159) = 314, then 314 / 100.0 = 3.14,
		// followed by the kilometre suffix.
		double dis = Double.parseDouble(user.getDis());
		holder.mUserAddressText.setText(String.valueOf(Math.round(dis * 100) / 100.0) + "千米");
		holder.mLastLoginTimeText.setText(DateUtil.getVagueTime(
				user.getLast_login_date(), systemTime));
		holder.mNaviBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Copies the coordinates into the adapter's fields before the popup opens, because
				// the popup's clicks arrive at this adapter's onClick with no row information.
				latitude = user.getLatitude();
				longitude = user.getLongitude();
				popupWindow = new NavigatePopupWindow(
						(BaseActivity) mContext, FriendListAdapter.this, false);
				popupWindow.showAtLocation(
						((BaseActivity) mContext).findViewById(R.id.main),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		// A non-focusable button keeps the ListView row itself clickable; a focusable child would
		// take the row's item clicks.
		holder.mNaviBtn.setFocusable(false);
		return convertView;
	}

	private class ViewHolder {
		ImageView mUserImage;
		TextView mUsernameText;
		TextView mUserAddressText;
		TextView mLastLoginTimeText;
		ImageButton mNaviBtn;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			popupWindow.dismiss();
			break;

		case R.id.tv_navi_baidu:
			popupWindow.dismiss();
			// Start is the device position kept as strings in LocationService and end is the
			// stored friend position; both are parsed here, so any null or non-numeric value
			// throws.
			LatLng pt1 = new LatLng(Double.parseDouble(LocationService.latitude),Double.parseDouble(LocationService.longitude));
			LatLng pt2 = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
			NaviPara para = new NaviPara();
			para.startPoint = pt1;
			para.startName = "从这里开始";
			para.endPoint = pt2;
			para.endName = "到这里结束";

			try {
				BaiduMapNavigation.openBaiduMapNavi(para, mContext);
			} catch (BaiduMapAppNotSupportNaviException e) {
				e.printStackTrace();
				AlertDialog.Builder builder = new AlertDialog.Builder(
						mContext);
				builder.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");
				builder.setTitle("提示");

				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, int which) {
								dialog.dismiss();
								BaiduMapNavigation
										.getLatestBaiduMapApp(mContext);
							}
						});

				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});

				builder.create().show();
			}
			break;

		case R.id.tv_navi_gaode:
			popupWindow.dismiss();
			// Launches only if the package is present; otherwise a short toast is shown and
			// nothing else happens.
			if (isInstalled(mContext , "com.autonavi.minimap")) {
				// Converts the stored coordinates with AddressUtil.bdToMars before they go into
				// the URI; the Baidu branch passes them unconverted.
				LatLng ll =AddressUtil.bdToMars(Double.parseDouble(latitude), Double.parseDouble(longitude));
				Intent intent2 = new Intent(Intent.ACTION_VIEW,
						Uri.parse("androidamap://navi?sourceApplication=窝行天下&lat="+ll.latitude+"&lon="+ll.longitude+"&dev=0"));
				// Restricting the intent to the package makes only that app handle the URI, with
				// no chooser shown.
				intent2.setPackage("com.autonavi.minimap");
				mContext.startActivity(intent2);
			} else {
				ToastUtil.showShortToast(mContext, "尚未安装高德地图.");
			}
			break;
		}
	}
	
    /**
     * getApplicationInfo throws NameNotFoundException when the package is absent, so reaching the
     * next line means it is installed.
     */
    public static boolean isInstalled(Context context, String packageName) {  
        PackageManager pm = context.getPackageManager();  
        boolean installed = false;  
        try {  
            pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);  
            installed =true;  
        } catch(PackageManager.NameNotFoundException e) {  
            installed =false;  
        }  
        return installed;  
    }  
}
