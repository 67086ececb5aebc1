/*
 * onFinishInflate picks up the three children by index, and dispatchTouchEvent turns finger
 * movement into pull offsets and state changes. onLayout shifts all three children by those
 * offsets, while changeState updates the hint views in the header and footer. Once the listener's
 * work is done, the caller must call refreshFinish or loadmoreFinish, which shows the result and
 * springs back after one second.
 */
package com.dalderio.wowo.custom.pullable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalderio.wowo.R;

/**
 * 下拉刷新、上拉加载的布局：第一个子View为刷新头，第二个为列表，第三个为加载更多
 */
public class PullToRefreshLayout extends RelativeLayout {
	private static final int INIT = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int RELEASE_TO_LOAD = 3;
	private static final int LOADING = 4;
	private static final int DONE = 5;

	/**
	 * INIT means idle or pulled short of the threshold, and the RELEASE states mean past it.
	 * REFRESHING and LOADING wait for the caller, and DONE shows the result. Dragging is handled
	 * only in INIT and the RELEASE states.
	 */
	private int mState = INIT;
	private OnRefreshListener mListener;
	private float mLastY;
	// 下拉的距离（正）与上拉的距离（负）
	private float mPullDownY, mPullUpY;
	private View mRefreshView, mLoadmoreView;
	private AbsListView mPullableView;
	private View mPullView, mRefreshingView, mLoadingView, mPullUpView;
	private ImageView mRefreshStateImage, mLoadStateImage;
	private TextView mRefreshStateText, mLoadStateText;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mRefreshView = getChildAt(0);
		mPullableView = (AbsListView) getChildAt(1);
		mLoadmoreView = getChildAt(2);
		mPullView = mRefreshView.findViewById(R.id.pull_icon);
		mRefreshingView = mRefreshView.findViewById(R.id.refreshing_icon);
		mRefreshStateImage = (ImageView) mRefreshView.findViewById(R.id.state_iv);
		mRefreshStateText = (TextView) mRefreshView.findViewById(R.id.state_tv);
		mPullUpView = mLoadmoreView.findViewById(R.id.pullup_icon);
		mLoadingView = mLoadmoreView.findViewById(R.id.loading_icon);
		mLoadStateImage = (ImageView) mLoadmoreView.findViewById(R.id.loadstate_iv);
		mLoadStateText = (TextView) mLoadmoreView.findViewById(R.id.loadstate_tv);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Only one offset is normally nonzero, so top is the pull-down distance or minus the
		// pull-up distance. The header sits just above the list and the footer just below it, so
		// at rest both are out of view.
		int top = (int) (mPullDownY + mPullUpY);
		int bottom = top + mPullableView.getMeasuredHeight();
		mRefreshView.layout(0, top - mRefreshView.getMeasuredHeight(), mRefreshView.getMeasuredWidth(), top);
		mPullableView.layout(0, top, mPullableView.getMeasuredWidth(), bottom);
		mLoadmoreView.layout(0, bottom, mLoadmoreView.getMeasuredWidth(), bottom + mLoadmoreView.getMeasuredHeight());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// The list moves half as far as the finger, so a 100-pixel drag changes the offset by
			// 50.
			float dy = (ev.getY() - mLastY) / 2;
			mLastY = ev.getY();
			if (mState == INIT || mState == RELEASE_TO_REFRESH || mState == RELEASE_TO_LOAD) {
				// A pull-down already in progress continues. A new one starts only when nothing is
				// pulled up, the finger moves down and the list is at its top.
				if (mPullDownY > 0 || (mPullUpY == 0 && dy > 0 && canPullDown())) {
					// Clamped at 0 so dragging back up ends the pull-down instead of going
					// negative.
					mPullDownY = Math.max(0, mPullDownY + dy);
					// Past the header's height the state becomes release-to-refresh; falling back
					// below it returns to INIT.
					changeState(mPullDownY >= mRefreshView.getMeasuredHeight() ? RELEASE_TO_REFRESH : INIT);
				} else if (mPullUpY < 0 || (dy < 0 && canPullUp())) {
					// Mirror of the pull-down case: clamped at 0 from above, with the footer's
					// height as the threshold.
					mPullUpY = Math.min(0, mPullUpY + dy);
					changeState(-mPullUpY >= mLoadmoreView.getMeasuredHeight() ? RELEASE_TO_LOAD : INIT);
				}
				if (mPullDownY > 0 || mPullUpY < 0) {
					requestLayout();
					// 拉动时不让列表响应点击和滚动
					ev.setAction(MotionEvent.ACTION_CANCEL);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// Releasing past the threshold parks the header fully shown and calls onRefresh. The
			// layout stays in REFRESHING until refreshFinish is called.
			if (mState == RELEASE_TO_REFRESH) {
				mPullDownY = mRefreshView.getMeasuredHeight();
				changeState(REFRESHING);
				if (mListener != null) {
					mListener.onRefresh(this);
				}
			} else if (mState == RELEASE_TO_LOAD) {
				mPullUpY = -mLoadmoreView.getMeasuredHeight();
				changeState(LOADING);
				if (mListener != null) {
					mListener.onLoadMore(this);
				}
			} else if (mState == INIT) {
				mPullDownY = 0;
				mPullUpY = 0;
			}
			requestLayout();
			break;
		}
		// Always forwarded, so the list still sees down and up events and, while pulling, the
		// cancel set above.
		return super.dispatchTouchEvent(ev);
	}

	private boolean canPullDown() {
		// An empty list can always be pulled down. Otherwise the first row must be showing with
		// its top not above the list's top edge.
		return mPullableView.getCount() == 0 || (mPullableView.getFirstVisiblePosition() == 0
				&& mPullableView.getChildAt(0).getTop() >= 0);
	}

	private boolean canPullUp() {
		int count = mPullableView.getCount();
		// Needs at least one row, with the last row visible and its bottom within the list's
		// height.
		return count > 0 && mPullableView.getLastVisiblePosition() == count - 1
				&& mPullableView.getChildAt(mPullableView.getChildCount() - 1).getBottom() <= mPullableView.getHeight();
	}

	/**
	 * Each state changes only the views it affects. INIT resets the pull arrows, result images and
	 * hint texts of both header and footer.
	 */
	private void changeState(int state) {
		mState = state;
		switch (state) {
		case INIT:
			mPullView.setVisibility(View.VISIBLE);
			mRefreshStateImage.setVisibility(View.GONE);
			mRefreshStateText.setText(R.string.pull_to_refresh);
			mPullUpView.setVisibility(View.VISIBLE);
			mLoadStateImage.setVisibility(View.GONE);
			mLoadStateText.setText(R.string.pullup_to_load);
			break;
		case RELEASE_TO_REFRESH:
			mRefreshStateText.setText(R.string.release_to_refresh);
			break;
		case REFRESHING:
			mPullView.setVisibility(View.GONE);
			mRefreshingView.setVisibility(View.VISIBLE);
			mRefreshStateText.setText(R.string.refreshing);
			break;
		case RELEASE_TO_LOAD:
			mLoadStateText.setText(R.string.release_to_load);
			break;
		case LOADING:
			mPullUpView.setVisibility(View.GONE);
			mLoadingView.setVisibility(View.VISIBLE);
			mLoadStateText.setText(R.string.loading);
			break;
		}
	}

	/**
	 * 刷新结束
	 * 
	 * @param refreshResult 0 成功，其他 失败
	 */
	public void refreshFinish(int refreshResult) {
		// Swaps the spinner for a success or failure image and text, then finish() schedules the
		// return to rest.
		mRefreshingView.setVisibility(View.GONE);
		mRefreshStateImage.setVisibility(View.VISIBLE);
		mRefreshStateImage.setImageResource(refreshResult == 0 ? R.drawable.refresh_succeed : R.drawable.refresh_failed);
		mRefreshStateText.setText(refreshResult == 0 ? R.string.refresh_succeed : R.string.refresh_fail);
		finish();
	}

	/**
	 * 加载结束
	 * 
	 * @param loadResult 0 成功，其他 失败
	 */
	public void loadmoreFinish(int loadResult) {
		// Same sequence as refreshFinish, applied to the footer.
		mLoadingView.setVisibility(View.GONE);
		mLoadStateImage.setVisibility(View.VISIBLE);
		mLoadStateImage.setImageResource(loadResult == 0 ? R.drawable.load_succeed : R.drawable.load_failed);
		mLoadStateText.setText(loadResult == 0 ? R.string.load_succeed : R.string.load_fail);
		finish();
	}

	// 显示结果1秒后收起
	private void finish() {
		// DONE blocks drag handling for the one-second display, because dispatchTouchEvent only
		// moves content in INIT and the release states.
		mState = DONE;
		postDelayed(new Runnable() {

			@Override
			public void run() {
				// Resetting both offsets and requesting layout moves the header and footer out of
				// view again.
				mPullDownY = 0;
				mPullUpY = 0;
				changeState(INIT);
				requestLayout();
			}
		}, 1000);
	}

	/**
	 * Both callbacks run on the UI thread from the up event. Each must end with its matching
	 * finish call, or the layout stays stuck in REFRESHING or LOADING.
	 */
	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}
}
