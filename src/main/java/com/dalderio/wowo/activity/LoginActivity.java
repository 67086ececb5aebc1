/*
 * Hosts the login fragment and completes the login once it succeeds. loginSuccess puts the user's
 * id, name, image URL and token into WoxingApplication's shared fields and saves them, with the
 * per-type counts, through SystemSetting. It then starts MainActivity and finishes itself.
 */
package com.dalderio.wowo.activity;

import android.content.Intent;
import android.os.Bundle;

import com.dalderio.wowo.R;
import com.dalderio.wowo.WoxingApplication;
import com.dalderio.wowo.data.SystemSetting;
import com.dalderio.wowo.fragment.login.LoginFragment;
import com.dalderio.wowo.sns.WeiboManager;

public class LoginActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity);
		replaceContent(new LoginFragment(), true);
	}

	/**
	 * Called with the values from a successful login, which are stored exactly as given, the
	 * counts included as strings.
	 */
	public void loginSuccess(String userId, String username, String imageUrl, String accessToken, String wowoCount, String attractionCount, String stayCount, String foodCount,
			String enterainmentCount) {
		WoxingApplication.userId = userId;
		WoxingApplication.userName = username;
		WoxingApplication.imageUrl = imageUrl;
		WoxingApplication.accessToken = accessToken;

		SystemSetting setting = new SystemSetting(this);
		setting.setValue("key_is_login", "true");
		setting.setValue("key_user_id", userId);
		setting.setValue("key_user_name", username);
		setting.setValue("key_user_image_url", imageUrl);
		setting.setValue("key_access_token", accessToken);
		setting.setValue("key_wowo_count", wowoCount);
		setting.setValue("key_attraction_count", attractionCount);
		setting.setValue("key_stay_count", stayCount);
		setting.setValue("key_food_count", foodCount);
		setting.setValue("key_enterainment_count", enterainmentCount);

		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		// Finishing removes the login screen from the back stack, so Back from MainActivity does
		// not return here.
		this.finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results to the Weibo SSO handler when one exists, so a Weibo authorisation
		// started from this screen can complete.
		if (WeiboManager.mSsoHandler != null) {
			WeiboManager.mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
