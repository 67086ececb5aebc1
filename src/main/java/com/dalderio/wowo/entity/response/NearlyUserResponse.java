/*
 * Reply listing users with a system_time string, the same two fields FriendListResponse carries
 * besides follows.
 */
package com.dalderio.wowo.entity.response;

import com.dalderio.wowo.entity.User;

import java.util.List;

public class NearlyUserResponse extends Response {
	private List<User> users;
	private String system_time;

	public List<User> getUsers() {
		return users;
	}

	public String getSystem_time() {
		return system_time;
	}
}
