/*
 * Adapter for a city list ordered by the nameSort key. Each row shows the city name, plus a letter
 * heading when its key differs from the row above.
 */
package com.dalderio.wowo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalderio.wowo.R;
import com.dalderio.wowo.entity.CityModel;

import java.util.ArrayList;

public class CityListAdapter extends BaseAdapter {
	private ArrayList<CityModel> mCitys;
	private LayoutInflater inflater;

	public CityListAdapter(Context context, ArrayList<CityModel> citys) {
		inflater = LayoutInflater.from(context);
		this.mCitys = citys;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty.
		return mCitys == null ? 0 : mCitys.size();
	}

	@Override
	public Object getItem(int position) {
		return mCitys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are recycled. The holder caches both TextViews, so findViewById runs only when a
		// row is first inflated.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.city_list_item, null);
			holder = new ViewHolder();
			holder.mAlphaText = (TextView) convertView.findViewById(R.id.alpha);
			holder.mNameText = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CityModel city = mCitys.get(position);
		holder.mNameText.setText(city.getCityName());
		// 首字母变化时显示字母标题
		String previousSort = position > 0 ? mCitys.get(position - 1).getNameSort() : " ";
		if (previousSort.equals(city.getNameSort())) {
			// Visibility is set in both branches because a recycled row may still carry the
			// previous row's state.
			holder.mAlphaText.setVisibility(View.GONE);
		} else {
			holder.mAlphaText.setVisibility(View.VISIBLE);
			holder.mAlphaText.setText(city.getNameSort());
		}
		return convertView;
	}

	private class ViewHolder {
		TextView mAlphaText;
		TextView mNameText;
	}
}
