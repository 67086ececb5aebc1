/* Stand-in for the Weibo SDK's SsoHandler: signs in with the device's Weibo account (AccountManager), answering at once. */
package com.sina.weibo.sdk.auth.sso;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import java.util.UUID;

public class SsoHandler {

	/** Lifetime of an issued token, in seconds. */
	private static final long EXPIRES_IN = 30L * 24 * 3600;

	private Activity mActivity;

	public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
		mActivity = activity;
	}

	public void authorize(WeiboAuthListener listener) {
		Account[] accounts = AccountManager.get(mActivity).getAccountsByType(WeiboAuth.ACCOUNT_TYPE);
		// With no account this fails at once; the Weibo SDK falls back to a web sign-in page.
		if (accounts.length == 0) {
			listener.onWeiboException(new WeiboException("no Weibo account on this device"));
			return;
		}
		Bundle values = new Bundle();
		values.putString("uid", WeiboAuth.uidOf(accounts[0]));
		values.putString("access_token", UUID.randomUUID().toString());
		values.putString("expires_in", String.valueOf(EXPIRES_IN));
		listener.onComplete(values);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		// authorize() answers at once; no other activity returns a result here
	}
}
