/* Stand-in for the Baidu navi SDK: hands a route to the installed Baidu Map app by intent, or opens its download page. */
package com.baidu.mapapi.navi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class BaiduMapNavigation {
	private static final String MAP_APP = "com.baidu.BaiduMap";
	private static final String DOWNLOAD_PAGE = "https://map.baidu.com/";

	public static void openBaiduMapNavi(NaviPara para, Context context) throws BaiduMapAppNotSupportNaviException {
		try {
			// Any installed version of the map app passes this check, whereas Baidu's SDK also
			// throws this exception when the app is too old to navigate.
			context.getPackageManager().getPackageInfo(MAP_APP, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new BaiduMapAppNotSupportNaviException(MAP_APP + " is not installed");
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + para.endPoint.latitude + ","
				+ para.endPoint.longitude + "?q=" + para.endPoint.latitude + "," + para.endPoint.longitude + "("
				+ Uri.encode(para.endName) + ")"));
		intent.setPackage(MAP_APP);
		intent.putExtra("start_latitude", para.startPoint.latitude);
		intent.putExtra("start_longitude", para.startPoint.longitude);
		intent.putExtra("start_name", para.startName);
		intent.putExtra("end_latitude", para.endPoint.latitude);
		intent.putExtra("end_longitude", para.endPoint.longitude);
		intent.putExtra("end_name", para.endName);
		context.startActivity(intent);
	}

	public static void getLatestBaiduMapApp(Context context) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(DOWNLOAD_PAGE)));
	}
}
