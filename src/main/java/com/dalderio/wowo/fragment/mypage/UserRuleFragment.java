/*
 * Static user rules page, opened from SettingFragment; it inflates the user_rule layout and
 * handles only the back button, which pops the screen through the host activity.
 */
package com.dalderio.wowo.fragment.mypage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalderio.wowo.R;
import com.dalderio.wowo.fragment.BaseFragment;

public class UserRuleFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.user_rule, null);
		view.findViewById(R.id.btn_back).setOnClickListener(this);
		return view;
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
