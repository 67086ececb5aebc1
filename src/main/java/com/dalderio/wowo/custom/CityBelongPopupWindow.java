/*
 * Popup with two linked number pickers for choosing a province, then one of its cities, from a map
 * the caller supplies. Changing the province reloads the city picker. OK reports the chosen pair
 * to the CityListener and closes the popup, while cancel goes to the caller's click listener.
 */
package com.dalderio.wowo.custom;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.dalderio.wowo.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CityBelongPopupWindow {
	private PopupWindow mPopupWindow;
	private NumberPicker mProvincePicker;
	private NumberPicker mCityPicker;
	private ArrayList<String> mProvinces;
	private Map<String, List<String>> mCityMap;

	public CityBelongPopupWindow(Activity context, View.OnClickListener itemsOnClick,
			ArrayList<String> provinces, Map<String, List<String>> cityMap, final CityListener listener) {
		mProvinces = provinces;
		mCityMap = cityMap;
		View view = context.getLayoutInflater().inflate(R.layout.belong_city, null);
		mProvincePicker = (NumberPicker) view.findViewById(R.id.country);
		mCityPicker = (NumberPicker) view.findViewById(R.id.city);
		setValues(mProvincePicker, provinces);
		// Starts on the first province, so the province list must not be empty and each province
		// must map to a city list.
		setValues(mCityPicker, cityMap.get(provinces.get(0)));
		mProvincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// newVal is an index into mProvinces, since the picker's range is 0 to size minus
				// 1.
				setValues(mCityPicker, mCityMap.get(mProvinces.get(newVal)));
			}
		});
		view.findViewById(R.id.btn_cancel).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String province = mProvinces.get(mProvincePicker.getValue());
				// Both picker values are indexes: one into the province list, the other into that
				// province's city list.
				listener.cityCallBack(province, mCityMap.get(province).get(mCityPicker.getValue()));
				dismiss();
			}
		});
		mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Displayed values are cleared before the range changes, so the picker never holds a label
	 * array shorter than its new range, for example when going from a 3-city list to a 10-city
	 * list.
	 */
	private void setValues(NumberPicker picker, List<String> values) {
		picker.setDisplayedValues(null);
		picker.setMinValue(0);
		picker.setMaxValue(values.size() - 1);
		picker.setDisplayedValues(values.toArray(new String[values.size()]));
		// Resets to the first entry, since the old index may lie past the end of the new list.
		picker.setValue(0);
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		mPopupWindow.showAtLocation(parent, gravity, x, y);
	}

	public void dismiss() {
		mPopupWindow.dismiss();
	}

	public interface CityListener {
		void cityCallBack(String province, String city);
	}
}
