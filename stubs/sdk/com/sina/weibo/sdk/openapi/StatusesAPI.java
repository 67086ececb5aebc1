/* Stand-in for the Weibo SDK's StatusesAPI: there is no Weibo server to post to, so an update fails. */
package com.sina.weibo.sdk.openapi;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class StatusesAPI {

	public StatusesAPI(Oauth2AccessToken accessToken) {
	}

	public void update(String content, String lat, String lon, RequestListener listener) {
		if (listener != null) {
			listener.onWeiboException(new WeiboException("no Weibo server to post to"));
		}
	}
}
