/*
 * Follow list screen that reuses FansFragment's whole flow, changing only the layout, list id and
 * request address.
 */
package com.dalderio.wowo.fragment.mypage;

import android.annotation.SuppressLint;

import com.dalderio.wowo.R;

@SuppressLint("ValidFragment")
public class FollowInFragment extends FansFragment {

	public FollowInFragment(String userId) {
		super(userId, R.layout.follow_in, R.id.lv_follow_in, "https://203.0.113.10/friend/follow_list");
	}
}
