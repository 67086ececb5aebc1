/*
 * Settings screen for two distance ranges, wowo and friend, stored in SystemSetting under
 * key_wowo_range and key_friend_range with defaults 500 and 100 and shown with a km suffix.
 * Tapping a row opens a bottom popup with a NumberPicker over the fixed RANGES values. OK stores
 * the picked value for whichever row opened the popup and updates that row's text. The popup
 * tracks its target through mRangeKey and mRangeText, so OK always writes to the row opened last.
 * The screen also links to the user rules page and to logout.
 */
package com.dalderio.wowo.fragment.mypage;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalderio.wowo.R;
import com.dalderio.wowo.data.SystemSetting;
import com.dalderio.wowo.entity.response.MypageResponse;
import com.dalderio.wowo.fragment.BaseFragment;

import java.util.Arrays;

@SuppressLint("ValidFragment")
public class SettingFragment extends BaseFragment {

	/**
	 * Allowed choices in display order; the picker's index maps straight into this array, so
	 * reordering it changes which value an index saves.
	 */
	private static final String[] RANGES = { "10", "50", "100", "200", "500", "1000" };

	private TextView mWowoRangeText, mFriendRangeText, mRangeText;
	/**
	 * Set by showRangePopup and read by the OK branch; together with mRangeText it names the row
	 * the open popup edits.
	 */
	private String mRangeKey;
	private SystemSetting mSetting;
	private PopupWindow mPopupWindow;
	private NumberPicker mRangePicker;

	public SettingFragment(MypageResponse mypageResponse) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setting, null);
		mWowoRangeText = (TextView) view.findViewById(R.id.tv_wowo_range);
		mFriendRangeText = (TextView) view.findViewById(R.id.tv_friend_range);
		view.findViewById(R.id.btn_back).setOnClickListener(this);
		view.findViewById(R.id.rl_wowo_range).setOnClickListener(this);
		view.findViewById(R.id.rl_friend_range).setOnClickListener(this);
		view.findViewById(R.id.btn_user_rule).setOnClickListener(this);
		view.findViewById(R.id.btn_logout).setOnClickListener(this);

		mSetting = new SystemSetting(mActivity);
		mWowoRangeText.setText(getRange("key_wowo_range", "500") + "km");
		mFriendRangeText.setText(getRange("key_friend_range", "100") + "km");
		return view;
	}

	private String getRange(String key, String defaultRange) {
		// An unset or empty stored value falls back to the default, e.g. nothing stored for
		// key_wowo_range gives "500".
		String range = mSetting.getValue(key);
		return TextUtils.isEmpty(range) ? defaultRange : range;
	}

	private void showRangePopup(String key, String defaultRange, TextView rangeText) {
		mRangeKey = key;
		mRangeText = rangeText;
		View view = LayoutInflater.from(mActivity).inflate(R.layout.range_popup, null);
		mRangePicker = (NumberPicker) view.findViewById(R.id.range);
		mRangePicker.setMinValue(0);
		mRangePicker.setMaxValue(RANGES.length - 1);
		mRangePicker.setDisplayedValues(RANGES);
		// A stored value not in RANGES makes indexOf return -1, which is clamped to 0 so the
		// picker starts on 10; a stored 200 selects index 3.
		mRangePicker.setValue(Math.max(0, Arrays.asList(RANGES).indexOf(getRange(key, defaultRange))));
		view.findViewById(R.id.btn_ok).setOnClickListener(this);
		view.findViewById(R.id.btn_cancel).setOnClickListener(this);
		// The final true makes the popup focusable, so it takes touches and key events while
		// shown.
		mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.showAtLocation((View) mActivity.findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			mActivity.removeContent();
			break;
		case R.id.rl_wowo_range:
			showRangePopup("key_wowo_range", "500", mWowoRangeText);
			break;
		case R.id.rl_friend_range:
			showRangePopup("key_friend_range", "100", mFriendRangeText);
			break;
		case R.id.btn_ok:
			// getValue gives an index, which is turned back into a value through RANGES; index 5
			// saves "1000".
			String range = RANGES[mRangePicker.getValue()];
			mSetting.setValue(mRangeKey, range);
			mRangeText.setText(range + "km");
			mPopupWindow.dismiss();
			break;
		case R.id.btn_cancel:
			mPopupWindow.dismiss();
			break;
		case R.id.btn_user_rule:
			mActivity.replaceContent(new UserRuleFragment(), true);
			break;
		case R.id.btn_logout:
			mActivity.Logout();
			break;
		}
	}
}
