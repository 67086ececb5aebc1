/* Stand-in for the QQ SDK's QQToken: the openid and access token of a QQ session. */
package com.tencent.connect.auth;

public class QQToken {

	String mOpenId, mAccessToken;

	public String getOpenId() {
		return mOpenId;
	}
}
