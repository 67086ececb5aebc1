/*
 * Lists the fans of a given user and is the base for other follow lists: the constructor fixes the
 * layout, list view id and request address, and subclasses pass their own. On activity creation it
 * attaches the adapter, then posts the viewer's credentials with show_user_id and swaps the
 * returned follows into the adapter. Tapping a row opens that person's MypageFragment. mFollows is
 * null until the reply arrives, so the adapter starts from null and row clicks read the latest
 * list.
 */
package com.dalderio.wowo.fragment.mypage;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalderio.wowo.R;
import com.dalderio.wowo.WoxingApplication;
import com.dalderio.wowo.adapter.FollowAdapter;
import com.dalderio.wowo.entity.Follow;
import com.dalderio.wowo.entity.response.FriendListResponse;
import com.dalderio.wowo.entity.response.Response;
import com.dalderio.wowo.fragment.BaseFragment;
import com.dalderio.wowo.http.HttpManager;

import java.util.HashMap;
import java.util.List;

@SuppressLint("ValidFragment")
public class FansFragment extends BaseFragment {

	private String mUserId;
	private int mLayout;
	private int mListId;
	private String mUrl;
	private ListView mListView;
	private FollowAdapter mFollowAdapter;
	private List<Follow> mFollows;

	/**
	 * Public form used for fans; FollowInFragment reuses the protected constructor with its own
	 * layout, list id and address.
	 */
	public FansFragment(String userId) {
		this(userId, R.layout.fans, R.id.lv_follower, "https://203.0.113.10/friend/fans_list");
	}

	protected FansFragment(String userId, int layout, int listId, String url) {
		this.mUserId = userId;
		this.mLayout = layout;
		this.mListId = listId;
		this.mUrl = url;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(mLayout, null);
		view.findViewById(R.id.btn_back).setOnClickListener(this);
		mListView = (ListView) view.findViewById(mListId);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Follow follow = mFollows.get(position);
				// The numeric Follow id is turned into the string id MypageFragment takes, along
				// with the name.
				mActivity.replaceContent(new MypageFragment(String.valueOf(follow.getId()), follow.getName(), false), true);
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter outlives view recreation: the first call builds it and later calls reattach
		// it to the new ListView.
		if (mFollowAdapter == null) {
			mFollowAdapter = new FollowAdapter(mActivity, mFollows);
		}
		mListView.setAdapter(mFollowAdapter);

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", WoxingApplication.userId);
		params.put("access_token", WoxingApplication.accessToken);
		// mUserId goes as show_user_id, separate from the viewer's own user_id.
		params.put("show_user_id", mUserId);
		new HttpManager(mActivity, true, true).post(mUrl, params, FriendListResponse.class,
				new HttpManager.HttpListener() {

					@Override
					public void onSuccess(Response response) {
						// The request runs on every activity creation, so returning to this screen
						// reloads the list.
						mFollows = ((FriendListResponse) response).getFollows();
						mFollowAdapter.refreshAdapter(mFollows);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			mActivity.removeContent();
			break;
		}
	}
}
