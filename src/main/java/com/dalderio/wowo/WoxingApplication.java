/*
 * Initialises the Baidu map SDK when the process starts, copies the saved login values from
 * SystemSetting into static fields that screens read directly, and makes sure the base, cache and
 * tmp folders exist.
 */
package com.dalderio.wowo;

import android.app.Application;
import android.os.Environment;

import com.baidu.mapapi.SDKInitializer;
import com.dalderio.wowo.data.SystemSetting;
import com.dalderio.wowo.utils.FileUtils;

public class WoxingApplication extends Application {
	public static String userId;
	public static String accessToken;
	public static String userName;
	public static String imageUrl;
	/**
	 * Evaluated once when the class loads, so CACHE_DIR and TMP_DIR always sit under the storage
	 * path found at that moment.
	 */
	public static String BASE_DIR = Environment.getExternalStorageDirectory()
			+ "/woxing/";
	public static String CACHE_DIR = BASE_DIR + "cache/";
	public static String TMP_DIR = BASE_DIR + "tmp/";

	@Override
	public void onCreate() {
		super.onCreate();
		SDKInitializer.initialize(this);
		SystemSetting setting = new SystemSetting(getApplicationContext());
		userId = setting.getValue("key_user_id");
		accessToken = setting.getValue("key_access_token");
		userName = setting.getValue("key_user_name");
		imageUrl = setting.getValue("key_user_image_url");

		FileUtils.createFolder(BASE_DIR);
		FileUtils.createFolder(CACHE_DIR);
		FileUtils.createFolder(TMP_DIR);
	}
}
