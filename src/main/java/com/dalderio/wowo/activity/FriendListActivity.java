/*
 * Lists users near the current location, page by page, in a pull-to-refresh list. Pulling down
 * reloads from the first item and replaces the list, while pulling up requests the next page and
 * appends it. Both paths call getFriend, whose success callback ends the pull gesture and hands
 * the list and the server time to the adapter. Tapping a row opens MypageActivity for that user.
 */
package com.dalderio.wowo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.dalderio.wowo.R;
import com.dalderio.wowo.WoxingApplication;
import com.dalderio.wowo.adapter.FriendListAdapter;
import com.dalderio.wowo.custom.pullable.PullToRefreshLayout;
import com.dalderio.wowo.entity.User;
import com.dalderio.wowo.entity.response.FriendListResponse;
import com.dalderio.wowo.entity.response.Response;
import com.dalderio.wowo.http.HttpManager;
import com.dalderio.wowo.service.LocationService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FriendListActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton mBackBtn;
	private PullToRefreshLayout mPullToRefreshLayout;
	private ListView mFriendListView;
	private FriendListAdapter mFriendListAdapter;
	private List<User> mUsers = new ArrayList<User>();
	/**
	 * One-based position of the first user to request; 1 means the start of the list.
	 */
	private int offset = 1;

	/**
	 * True until the first successful response. It is passed to HttpManager, so only requests made
	 * before then use that setting.
	 */
	private boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.friend_list);
		mBackBtn = (ImageButton) findViewById(R.id.btn_back);
		mBackBtn.setOnClickListener(this);
		mPullToRefreshLayout = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
		mFriendListView = (ListView) findViewById(R.id.lv_friend);
		
		mFriendListAdapter = new FriendListAdapter(this, mUsers);
		mFriendListView.setAdapter(mFriendListAdapter);
		
		mPullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				offset = 1;
				getFriend(false);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// The next page starts after the users already held; for example, with 20 loaded
				// the request asks for offset 21.
				offset = mUsers.size() + 1;
				getFriend(true);
			}
		});

		mFriendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads from the field at tap time, so it follows the list that a refresh puts in
				// place.
				User user = mUsers.get(position);
				Intent intent = new Intent(FriendListActivity.this, MypageActivity.class);
				intent.putExtra("user_id", user.getId());
				intent.putExtra("name", user.getName());
				startActivity(intent);
			}
		});

		getFriend(false);

	}

	private void getFriend(final boolean isAppend) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", WoxingApplication.userId);
		params.put("access_token", WoxingApplication.accessToken);
		// Location comes from LocationService's shared fields, using the values they hold when the
		// request is built.
		params.put("latitude", LocationService.latitude);
		params.put("longitude", LocationService.longitude);
		params.put("offset", String.valueOf(offset));

		HttpManager http = new HttpManager(FriendListActivity.this, isFirst, true);
		http.post("https://203.0.113.10/user/nearly_wowo_user", params, FriendListResponse.class, new HttpManager.HttpListener() {
			@Override
			public void onSuccess(Response response) {
				FriendListResponse friendListResponse = (FriendListResponse) response;
				// Appending keeps the existing rows and ignores a null user list. A refresh
				// replaces the list and uses an empty one when the server sends none.
				if (isAppend) {
					mPullToRefreshLayout.loadmoreFinish(0);
					if (friendListResponse.getUsers() != null) {
						mUsers.addAll(friendListResponse.getUsers());
					}
				} else {
					mPullToRefreshLayout.refreshFinish(0);
					mUsers = friendListResponse.getUsers() != null ? friendListResponse.getUsers() : new ArrayList<User>();
				}
				// The adapter is given the current list every time because a refresh swaps in a
				// new list object.
				mFriendListAdapter.refreshAdapter(mUsers, friendListResponse.getSystem_time());
				isFirst = false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;

			default:
				break;
		}
	}
}
