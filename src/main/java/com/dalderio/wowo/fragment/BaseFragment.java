/*
 * Stores the host as a BaseActivity on attach, for navigation calls, and makes every subclass a
 * click listener; any other host type throws ClassCastException.
 */
package com.dalderio.wowo.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dalderio.wowo.activity.BaseActivity;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
	protected BaseActivity mActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (BaseActivity) activity;
	}
}
