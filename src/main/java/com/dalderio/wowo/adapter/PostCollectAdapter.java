/*
 * Shows saved favourites as square icons, sized like the post buttons, with a city caption. Each
 * entry's string type, 0 to 4, picks the background drawable. The list is read as given and
 * replaced as a whole by refreshAdapter.
 */
package com.dalderio.wowo.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalderio.wowo.R;
import com.dalderio.wowo.data.Screen;
import com.dalderio.wowo.entity.Collect;
import com.dalderio.wowo.utils.Dip2px;

import java.util.List;

public class PostCollectAdapter extends BaseAdapter {
	private List<Collect> collects;
	private LayoutInflater inflater;
	private Context mContext;

	public PostCollectAdapter(Context context, List<Collect> collects) {
		this.mContext = context;
		inflater = LayoutInflater.from(context);
		this.collects = collects;
	}

	public void refreshAdapter(List<Collect> collects) {
		this.collects = collects;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return collects == null ? 0 : collects.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the Collect entry.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.collect_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_collect);
			holder.city = (TextView) convertView.findViewById(R.id.tv_city);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.icon.getLayoutParams();
			// Same square sizing as the post buttons: a fifth of the screen width after removing
			// 80 dp.
			params.width = (Screen.screenWidth - Dip2px.dip2px(mContext, 80)) / 5;
			params.height = params.width;
			holder.icon.setLayoutParams(params);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Collect collect = collects.get(position);
		if (!TextUtils.isEmpty(collect.getCity())) {
			holder.city.setText(collect.getCity());
		} else {
			// An explicit empty string clears the city text left over from a recycled row.
			holder.city.setText("");
		}
		// Throws NumberFormatException on a null or non-numeric type. Types outside 0 to 4 set
		// nothing, so a recycled row keeps its previous background.
		switch (Integer.parseInt(collect.getType())) {
		case 0:
			holder.icon.setBackgroundResource(R.drawable.collect_wowo);
			break;
		case 1:
			holder.icon.setBackgroundResource(R.drawable.collect_attraction);
			break;
		case 2:
			holder.icon.setBackgroundResource(R.drawable.collect_stay);
			break;
		case 3:
			holder.icon.setBackgroundResource(R.drawable.collect_food);
			break;
		case 4:
			holder.icon.setBackgroundResource(R.drawable.collect_entertainment);
			break;
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView icon;
		TextView city;
	}

}
