/*
 * Adapter for comment rows. Each row shows the commenter's avatar, loaded by BitmapManager from
 * the comment's icon value, plus the name, text and creation time. refreshAdapter swaps in a new
 * list and redraws.
 */
package com.dalderio.wowo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalderio.wowo.R;
import com.dalderio.wowo.entity.Comment;
import com.dalderio.wowo.utils.BitmapManager;

import java.util.List;

public class CommentAdapter extends BaseAdapter {
	private List<Comment> mComments;
	private LayoutInflater inflater;
	private BitmapManager mBitmapManager;

	public CommentAdapter(Context context, List<Comment> comments) {
		inflater = LayoutInflater.from(context);
		this.mComments = comments;
		mBitmapManager = new BitmapManager(context);
	}

	/**
	 * Stores the caller's list reference and notifies the view, so the next redraw reads from that
	 * list.
	 */
	public void refreshAdapter(List<Comment> comments) {
		this.mComments = comments;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the adapter can be built before data arrives.
		return mComments == null ? 0 : mComments.size();
	}

	@Override
	public Object getItem(int position) {
		return mComments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The four views are looked up and cached only for new rows; recycled rows reuse the
		// holder kept in the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.comment_item, null);
			holder = new ViewHolder();
			holder.mUserImage = (ImageView) convertView.findViewById(R.id.iv_user_img);
			holder.mUsernameText = (TextView) convertView.findViewById(R.id.tv_user_name);
			holder.mCommentText = (TextView) convertView.findViewById(R.id.tv_comment);
			holder.mTimeText = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Comment comment = mComments.get(position);
		// The avatar load is requested on every bind, including for recycled rows, so the image
		// view is given this row's icon.
		mBitmapManager.loadBitmap(comment.getIcon(), holder.mUserImage);
		holder.mUsernameText.setText(comment.getUser_name());
		holder.mCommentText.setText(comment.getComment());
		holder.mTimeText.setText(comment.getCreated_at());
		return convertView;
	}

	private class ViewHolder {
		ImageView mUserImage;
		TextView mUsernameText;
		TextView mCommentText;
		TextView mTimeText;
	}
}
