/* Stand-in for the QQ SDK's UserInfo: answers with the device's QQ account (AccountManager) of the session's openid. */
package com.tencent.connect;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.HashMap;

import org.json.JSONObject;

public class UserInfo {

	private Context mContext;

	private QQToken mToken;

	public UserInfo(Context context, QQToken token) {
		mContext = context;
		mToken = token;
	}

	/**
	 * Answers at once from AccountManager, without the network request the SDK's getUserInfo makes
	 * before calling the listener.
	 */
	public void getUserInfo(IUiListener listener) {
		AccountManager manager = AccountManager.get(mContext);
		for (Account account : manager.getAccountsByType(QQAuth.ACCOUNT_TYPE)) {
			if (QQAuth.openIdOf(account).equals(mToken.getOpenId())) {
				String avatar = manager.getUserData(account, "avatar");
				HashMap<String, Object> user = new HashMap<String, Object>();
				user.put("nickname", account.name);
				user.put("figureurl_2", avatar == null ? "" : avatar);
				listener.onComplete(new JSONObject(user));
				return;
			}
		}
		listener.onError(new UiError(-1, "no QQ user for this session on this device", null));
	}
}
