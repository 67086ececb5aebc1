/* Stand-in for the Weibo SDK's WeiboAuth: the sign-in service answers as the device's Weibo account (AccountManager, type com.sina.weibo). */
package com.sina.weibo.sdk.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.util.HashMap;

import org.json.JSONObject;

public class WeiboAuth {

	public static final String ACCOUNT_TYPE = "com.sina.weibo";

	private static Context sContext;

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
		// App key, redirect URL and scope are ignored here; the Weibo SDK sends them with its
		// sign-in request.
		sContext = context.getApplicationContext();
	}

	/** The numeric uid of a Weibo account, stable for its name. */
	public static String uidOf(Account account) {
		return String.valueOf(account.name.hashCode() & 0xffffffffL);
	}

	/** The user JSON (name, avatar_large) of the device's account with that uid, or null when there is none. */
	public static String showUser(long uid) {
		if (sContext == null) {
			return null;
		}
		AccountManager manager = AccountManager.get(sContext);
		for (Account account : manager.getAccountsByType(ACCOUNT_TYPE)) {
			if (uidOf(account).equals(String.valueOf(uid))) {
				String avatar = manager.getUserData(account, "avatar");
				HashMap<String, Object> user = new HashMap<String, Object>();
				user.put("name", account.name);
				user.put("avatar_large", avatar == null ? "" : avatar);
				return new JSONObject(user).toString();
			}
		}
		return null;
	}
}
