/*
 * Shows every comment for one campsite in a list, with a back button that pops this screen off the
 * host. The campsite id arrives through the constructor. onActivityCreated binds a reused
 * CommentAdapter to the list and calls getAllComments. That method posts the id with the user's
 * credentials and hands the returned comments to the adapter.
 */
package com.dalderio.wowo.fragment.campsite;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import com.dalderio.wowo.R;
import com.dalderio.wowo.WoxingApplication;
import com.dalderio.wowo.adapter.CommentAdapter;
import com.dalderio.wowo.entity.response.CommentResponse;
import com.dalderio.wowo.entity.response.Response;
import com.dalderio.wowo.fragment.BaseFragment;
import com.dalderio.wowo.http.HttpManager;

import java.util.HashMap;

public class CommentsFragment extends BaseFragment {

	private ImageButton mBackButton;
	private ListView mCommentListView;
	private String campsiteId;
	private CommentAdapter mCommentAdapter;

	public CommentsFragment() {
	}

	public CommentsFragment(String campsiteId) {
		this.campsiteId = campsiteId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.comments, null);
		mBackButton = (ImageButton) view.findViewById(R.id.btn_back);
		mCommentListView = (ListView) view.findViewById(R.id.lv_comment);

		mBackButton.setOnClickListener(this);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Created once per fragment instance and reattached to the new list whenever the view is
		// rebuilt.
		if (mCommentAdapter == null) {
			mCommentAdapter = new CommentAdapter(mActivity, null);
		}
		mCommentListView.setAdapter(mCommentAdapter);

		getAllComments();
	}

	private void getAllComments() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", WoxingApplication.userId);
		params.put("access_token", WoxingApplication.accessToken);
		// campsiteId is set only by the one-argument constructor.
		params.put("campsite_id", campsiteId);
		HttpManager manager = new HttpManager(mActivity, true, true);
		manager.post("https://203.0.113.1/campsite/get_all_comment", params, CommentResponse.class,
				new HttpManager.HttpListener() {

					@Override
					public void onSuccess(Response response) {
						CommentResponse commentResponse = (CommentResponse) response;
						// The reply's comment list goes to the adapter, the only source of the
						// list's rows.
						mCommentAdapter.refreshAdapter(commentResponse
								.getComment());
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
