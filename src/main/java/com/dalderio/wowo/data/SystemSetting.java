/*
 * Thin string key-value store over the private SharedPreferences file named wowo_setting.
 */
package com.dalderio.wowo.data;

import android.content.Context;
import android.content.SharedPreferences;

public class SystemSetting {

	private SharedPreferences mPreferences;

	public SystemSetting(Context context) {
		mPreferences = context.getSharedPreferences("wowo_setting", Context.MODE_PRIVATE);
	}

	public String getValue(String key) {
		// A missing key reads as an empty string, never null.
		return mPreferences.getString(key, "");
	}

	public void setValue(String key, String value) {
		// commit writes synchronously before returning.
		mPreferences.edit().putString(key, value).commit();
	}
}
