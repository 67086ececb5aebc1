/*
 * Handles Weibo sign-in and a single status post. weiboLogin first loads a stored token through
 * AccessTokenKeeper and reports success without prompting if that token is still valid. Otherwise
 * it starts single sign-on, and AuthListener parses the returned token, saves it when valid and
 * reports the outcome. The token is static, so sendMsg uses whichever token the last login left
 * behind.
 */
package com.dalderio.wowo.sns;

import android.app.Activity;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.openapi.StatusesAPI;

public class WeiboManager {
	
	public static final String APP_KEY = "YOUR_WEIBO_APP_KEY";

	public static final String REDIRECT_URL = "http://www.sina.com";

	/**
	 * Comma-separated list of permissions passed to WeiboAuth when authorization is requested.
	 */
	public static final String SCOPE = "email,direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
			+ "follow_app_official_microblog," + "invitation_write";

	private Activity mActivity;

	private WeiboLoginListener weiboLoginListener;
	
	private WeiboAuth mWeiboAuth;

	public static Oauth2AccessToken mAccessToken;

	public static SsoHandler mSsoHandler;

	public WeiboManager(Activity activity, WeiboLoginListener weiboLoginListener) {
		mActivity = activity;
		this.weiboLoginListener = weiboLoginListener;
		mWeiboAuth = new WeiboAuth(activity, APP_KEY, REDIRECT_URL, SCOPE);
	}

	public void weiboLogin() {
		mAccessToken = AccessTokenKeeper.readAccessToken(mActivity);
		if (mAccessToken.isSessionValid()) {
			if (weiboLoginListener != null) {
				weiboLoginListener.authSuccess();
			}
		} else {
			// Kept in a static field rather than a local, so the handler stays reachable after
			// authorize returns.
			mSsoHandler = new SsoHandler(mActivity, mWeiboAuth);
			mSsoHandler.authorize(new AuthListener());
		}
	}
	
	public void sendMsg() {
		StatusesAPI api = new StatusesAPI(mAccessToken);
		// Needs mAccessToken to have been set by weiboLogin first. It posts the fixed text test
		// with the other arguments null.
		api.update("test", null, null, null);
	}

	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				if (weiboLoginListener != null) {
					weiboLoginListener.authSuccess();
				}
				// The listener is told of success before the token is written, so it cannot yet
				// rely on AccessTokenKeeper holding the new token.
				AccessTokenKeeper.writeAccessToken(mActivity, mAccessToken);
			} else {
				if (weiboLoginListener != null) {
					weiboLoginListener.authFailed();
				}
			}
		}

		@Override
		public void onCancel() {
			if (weiboLoginListener != null) {
				weiboLoginListener.authFailed();
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			if (weiboLoginListener != null) {
				weiboLoginListener.authFailed();
			}
		}

	}
	
	public interface WeiboLoginListener {
		void authSuccess();
		
		void authFailed();
	}
}
