/* Stand-in for the Weibo SDK's User model: name and large avatar read from the user JSON. */
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

	public String name;

	public String avatar_large;

	public static User parse(String json) {
		try {
			JSONObject object = new JSONObject(json);
			User user = new User();
			user.name = object.optString("name", "");
			user.avatar_large = object.optString("avatar_large", "");
			return user;
		} catch (JSONException e) {
			return null;
		}
	}
}
