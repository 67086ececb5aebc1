/*
 * A user's profile page reply: the User, fans, follow and footprint counts as ints, the collect
 * list, and is_follow as an int. ProfileEditFragment takes this object and pre-fills name, address
 * and description from its user.
 */
package com.dalderio.wowo.entity.response;

import com.dalderio.wowo.entity.Collect;
import com.dalderio.wowo.entity.User;

import java.util.List;

public class MypageResponse extends Response {
	private User user;
	private int fans_count;
	private int follow_count;
	private int footprint_count;
	private List<Collect> collect;
	private int is_follow;

	public User getUser() {
		return user;
	}

	public int getFans_count() {
		return fans_count;
	}

	public int getFollow_count() {
		return follow_count;
	}

	public int getFootprint_count() {
		return footprint_count;
	}

	public List<Collect> getCollect() {
		return collect;
	}

	public int getIs_follow() {
		return is_follow;
	}
}
