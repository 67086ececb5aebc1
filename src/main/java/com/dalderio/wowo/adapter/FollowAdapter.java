/*
 * Shows a list of followed users, each with an avatar, a bold name and either a follow or an
 * unfollow button chosen from the entry's is_follow flag. Tapping a button posts a follow or
 * delete request carrying the current user id, the friend id and the access token from
 * WoxingApplication. When the request succeeds, the entry's flag is flipped in place and
 * notifyDataSetChanged redraws the list, so the other button appears. The list passed in is read
 * directly and is replaced as a whole by refreshAdapter.
 */
package com.dalderio.wowo.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalderio.wowo.R;
import com.dalderio.wowo.WoxingApplication;
import com.dalderio.wowo.entity.Follow;
import com.dalderio.wowo.entity.response.Response;
import com.dalderio.wowo.http.HttpManager;
import com.dalderio.wowo.utils.BitmapManager;

import java.util.HashMap;
import java.util.List;

public class FollowAdapter extends BaseAdapter {
	private Context mContext;
	private List<Follow> mFollows;
	private BitmapManager mBitmapManager;

	public FollowAdapter(Context context, List<Follow> mFollows) {
		this.mContext = context;
		this.mFollows = mFollows;
		mBitmapManager = new BitmapManager(mContext);
	}

	/**
	 * Swaps in a new list and redraws; passing null shows an empty list, because getCount returns
	 * 0 for null.
	 */
	public void refreshAdapter(List<Follow> mFollows) {
		this.mFollows = mFollows;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mFollows == null ? 0 : mFollows.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the Follow, so callers must index their own list to get
		// the entry.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Builds the row and its holder only when there is no recycled view; a recycled view
		// reuses the holder stored in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.follow_item, null);
			holder = new ViewHolder();
			holder.userImage = (ImageView) convertView
					.findViewById(R.id.iv_user_icon);
			holder.usernameText = (TextView) convertView
					.findViewById(R.id.tv_user_name);
			holder.unBindButton = (Button) convertView
					.findViewById(R.id.btn_unbind);
			holder.bindButton = (Button) convertView
					.findViewById(R.id.btn_bind);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Follow follow = mFollows.get(position);
		// An empty or null icon URL falls back to the bundled placeholder, so a recycled row never
		// keeps the previous user's avatar.
		if (!TextUtils.isEmpty(follow.getIcon())) {
			mBitmapManager.loadBitmap(follow.getIcon(), holder.userImage);
		} else {
			holder.userImage.setImageResource(R.drawable.no_image_user_icon);
		}
		holder.usernameText.setText(follow.getName());
		holder.usernameText.getPaint().setFakeBoldText(true);
		// The id is turned into a string because WoxingApplication.userId is a string. A row for
		// the signed-in user hides both buttons, since a user cannot follow themselves.
		if (String.valueOf(follow.getId()).equals(WoxingApplication.userId)) {
			holder.bindButton.setVisibility(View.GONE);
			holder.unBindButton.setVisibility(View.GONE);
		} else {
			// Only a value of exactly 1 counts as followed; 0 or any other value shows the follow
			// button.
			if (follow.getIs_follow() == 1) {
				holder.unBindButton.setVisibility(View.VISIBLE);
				holder.bindButton.setVisibility(View.GONE);
			} else {
				holder.unBindButton.setVisibility(View.GONE);
				holder.bindButton.setVisibility(View.VISIBLE);
			}
		}

		holder.bindButton.getPaint().setFakeBoldText(true);
		holder.unBindButton.getPaint().setFakeBoldText(true);
		// Listeners are replaced on every bind because rows are recycled; each one captures the
		// final Follow for this position.
		holder.bindButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bindUser(follow);
			}
		});
		holder.unBindButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				unBindUser(follow);
			}
		});
		return convertView;
	}

	/**
	 * Sends the follow request. The row changes only inside onSuccess, so a request that never
	 * succeeds leaves the button as it was.
	 */
	private void bindUser(final Follow follow) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", WoxingApplication.userId);
		params.put("friend_id", String.valueOf(follow.getId()));
		params.put("access_token", WoxingApplication.accessToken);
		new HttpManager(mContext, true, true).post("https://203.0.113.1/friend/follow", params,
				Response.class, new HttpManager.HttpListener() {

					@Override
					public void onSuccess(Response response) {
						// Changes the shared entry itself, so the flag survives later redraws
						// until refreshAdapter replaces the list.
						follow.setIs_follow(1);
						notifyDataSetChanged();
					}
				});
	}

	/**
	 * Mirror of bindUser against the delete endpoint; on success the flag drops to 0 and the
	 * follow button shows again.
	 */
	private void unBindUser(final Follow follow) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", WoxingApplication.userId);
		params.put("access_token", WoxingApplication.accessToken);
		params.put("friend_id", String.valueOf(follow.getId()));
		new HttpManager(mContext, true, true).post("https://203.0.113.1/friend/delete_friend",
				params, Response.class, new HttpManager.HttpListener() {
					@Override
					public void onSuccess(Response response) {
						follow.setIs_follow(0);
						notifyDataSetChanged();
					}
				});
	}

	private static class ViewHolder {
		ImageView userImage;
		TextView usernameText;
		Button unBindButton;
		Button bindButton;
	}
}
