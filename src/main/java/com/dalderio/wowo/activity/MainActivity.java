/*
 * Entry screen: it records the display width for later use, then sends a logged-out user to the
 * login screen or shows the top fragment.
 */
package com.dalderio.wowo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalderio.wowo.R;
import com.dalderio.wowo.data.Screen;
import com.dalderio.wowo.data.SystemSetting;
import com.dalderio.wowo.fragment.TopFragment;

public class MainActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stored in a shared static so other code can read the width without a Context.
		Screen.screenWidth = getResources().getDisplayMetrics().widthPixels;
		// A missing key reads as an empty string, so it counts as logged out. finish() removes
		// this screen so Back from login does not return here, and return skips setContentView.
		if (TextUtils.isEmpty(new SystemSetting(this).getValue("key_is_login"))) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.activity);
		replaceContent(new TopFragment(), true);
	}
}
