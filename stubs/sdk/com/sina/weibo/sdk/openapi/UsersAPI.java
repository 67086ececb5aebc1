/* Stand-in for the Weibo SDK's UsersAPI: shows the device's Weibo account (AccountManager) as the user. */
package com.sina.weibo.sdk.openapi;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class UsersAPI {

	private Oauth2AccessToken mAccessToken;

	public UsersAPI(Oauth2AccessToken accessToken) {
		mAccessToken = accessToken;
	}

	/**
	 * Answers at once, without the network request the SDK's show makes.
	 */
	public void show(long uid, RequestListener listener) {
		String user = mAccessToken.isSessionValid() ? WeiboAuth.showUser(uid) : null;
		if (user == null) {
			listener.onWeiboException(new WeiboException("no Weibo user " + uid + " on this device"));
		} else {
			listener.onComplete(user);
		}
	}
}
