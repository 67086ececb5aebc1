/*
 * Reply for friend lists with users, a system_time string and follows; FansFragment and
 * FollowInFragment read only follows.
 */
package com.dalderio.wowo.entity.response;

import com.dalderio.wowo.entity.Follow;
import com.dalderio.wowo.entity.User;

import java.util.List;

public class FriendListResponse extends Response {
	private List<User> users;
	private String system_time;
	private List<Follow> follows;

	public List<User> getUsers() {
		return users;
	}

	public String getSystem_time() {
		return system_time;
	}

	public List<Follow> getFollows() {
		return follows;
	}
}
