/* Stand-in for the QQ SDK's QQAuth: the sign-in service answers as the device's QQ account (AccountManager, type com.tencent.mobileqq). */
package com.tencent.connect.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public class QQAuth {

	public static final String ACCOUNT_TYPE = "com.tencent.mobileqq";

	private QQToken mToken = new QQToken();

	/**
	 * The appId is ignored; the SDK keeps it.
	 */
	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth();
	}

	/** The openid of a QQ account, stable for its name. */
	public static String openIdOf(Account account) {
		return UUID.nameUUIDFromBytes(account.name.getBytes()).toString().replace("-", "").toUpperCase();
	}

	public boolean isSessionValid() {
		return mToken.mAccessToken != null;
	}

	/**
	 * Takes the first such account at once; the SDK shows a sign-in screen.
	 */
	public void login(Activity activity, String scope, IUiListener listener) {
		Account[] accounts = AccountManager.get(activity).getAccountsByType(ACCOUNT_TYPE);
		if (accounts.length == 0) {
			listener.onError(new UiError(-1, "no QQ account on this device", null));
			return;
		}
		mToken.mOpenId = openIdOf(accounts[0]);
		mToken.mAccessToken = UUID.randomUUID().toString();
		HashMap<String, Object> response = new HashMap<String, Object>();
		response.put("nickname", accounts[0].name);
		listener.onComplete(new JSONObject(response));
	}

	public QQToken getQQToken() {
		return mToken;
	}
}
