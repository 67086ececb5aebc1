/*
 * Shared base for the app's screens: onCreate fixes a title-less portrait window and keeps the
 * support fragment manager, which the content helpers use to put fragments into R.id.container,
 * optionally on the back stack. The back key pops that stack and finishes the activity once one
 * entry or none remains. onResume keeps LocationService running on every screen except
 * LoginActivity.
 */
package com.dalderio.wowo.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;

import com.dalderio.wowo.R;
import com.dalderio.wowo.data.SystemSetting;
import com.dalderio.wowo.service.LocationService;

public class BaseActivity extends FragmentActivity {
	protected FragmentManager mFragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// each screen builds its fragments again from its intent: fragments that take their data in a
		// constructor cannot be restored through the empty one
		super.onCreate(null);
		// Window features must be requested before any content is set; this holds because
		// subclasses call setContentView after this super call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mFragmentManager = getSupportFragmentManager();
	}

	/**
	 * Acts only when a user id is stored; with none, nothing is cleared and the current screen
	 * stays open.
	 */
	public void Logout() {
		SystemSetting setting = new SystemSetting(this);
		String userId = setting.getValue("key_user_id");
		if (!TextUtils.isEmpty(userId)) {
			setting.setValue("key_is_login", "");
			setting.setValue("key_user_id", "");
			setting.setValue("key_user_name", "");
			setting.setValue("key_user_image_url", "");
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Asked on every resume; a start request for an already running service is delivered to
		// that service again and does not create a second one.
		if (!(this instanceof LoginActivity)) {
			startService(new Intent(
					LocationService.ACTION).setPackage(getPackageName()));
		}
	}

	public void replaceContent(Fragment fragment, boolean canback) {
		if (canback) {
			mFragmentManager.beginTransaction()
					.replace(R.id.container, fragment).addToBackStack(null)
					.commit();
		} else {
			mFragmentManager.beginTransaction()
					.replace(R.id.container, fragment).commit();
		}
	}

	public void addContent(Fragment fragment, boolean canback) {
		if (canback) {
			mFragmentManager.beginTransaction().add(R.id.container, fragment)
					.addToBackStack(null).commit();
		} else {
			mFragmentManager.beginTransaction().add(R.id.container, fragment)
					.commit();
		}
	}

	public void removeContent() {
		mFragmentManager.popBackStackImmediate();
	}

	public void removeAllStackFragment() {
		mFragmentManager.popBackStack(null,
				FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: with two stacked fragments, the first back press pops to one entry and the
			// second finishes the activity without popping that last one.
			if ((mFragmentManager.getBackStackEntryCount() == 1) || 
					(mFragmentManager.getBackStackEntryCount() == 0)) {
				finish();
			} else {
				removeContent();
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
}
