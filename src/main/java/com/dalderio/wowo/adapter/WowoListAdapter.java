/*
 * Lists campsites with an image, name, address, distance rounded to two decimals and a type
 * marker. The list is read as given and replaced as a whole by refreshAdapter. Rows are recycled
 * through a ViewHolder, so every field is set again on each bind.
 */
package com.dalderio.wowo.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalderio.wowo.R;
import com.dalderio.wowo.entity.Campsite;
import com.dalderio.wowo.utils.BitmapManager;

import java.util.List;

public class WowoListAdapter extends BaseAdapter {
	private List<Campsite> mCampsites;
	private LayoutInflater inflater;
	private BitmapManager mBitmapManager;

	public WowoListAdapter(Context context, List<Campsite> mCampsites) {
		inflater = LayoutInflater.from(context);
		this.mCampsites = mCampsites;
		mBitmapManager = new BitmapManager(context);
	}

	public void refreshAdapter(List<Campsite> mCampsites) {
		this.mCampsites = mCampsites;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mCampsites == null ? 0 : mCampsites.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the Campsite itself, unlike the other adapters, which return the position.
		return mCampsites.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.wowo_list_item, null);
			holder = new ViewHolder();
			holder.wowoImage = (ImageView) convertView.findViewById(R.id.iv_wowo);
			holder.wowoName = (TextView) convertView.findViewById(R.id.tv_wowo_name);
			holder.wowoAddress = (TextView) convertView.findViewById(R.id.tv_wowo_address);
			holder.disText = (TextView) convertView.findViewById(R.id.tv_dis);
			holder.markerImage = (ImageView) convertView.findViewById(R.id.iv_marker);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Campsite campsite = mCampsites.get(position);
		// A missing image URL clears the image so a recycled row does not keep the previous
		// campsite's picture.
		if (!TextUtils.isEmpty(campsite.getImage_url())) {
			mBitmapManager.loadBitmap(campsite.getImage_url(), holder.wowoImage);
		} else {
			holder.wowoImage.setImageBitmap(null);
		}
		holder.wowoName.setText(campsite.getName());
		holder.wowoAddress.setText(campsite.getAddress());
		// Throws if dis is null or not numeric. For example, 12.345 becomes round(1234.5) = 1235,
		// then 12.35, shown with the kilometre suffix.
		double dis = Double.parseDouble(campsite.getDis());
		holder.disText.setText(String.valueOf(Math.round(dis * 100) / 100.0) + "千米");
		
		// Types 0 to 4 choose a marker. Any other value leaves whatever marker the recycled row
		// last showed.
		switch (campsite.getType()) {
		case 0:
			holder.markerImage.setImageResource(R.drawable.marker_wowo);
			break;
		case 1:
			holder.markerImage.setImageResource(R.drawable.marker_attraction);
			break;
		case 2:
			holder.markerImage.setImageResource(R.drawable.marker_stay);
			break;
		case 3:
			holder.markerImage.setImageResource(R.drawable.marker_food);
			break;
		case 4:
			holder.markerImage.setImageResource(R.drawable.marker_enterainment);
			break;
		}
		
		return convertView;
	}

	private class ViewHolder {
		ImageView wowoImage;
		TextView wowoName;
		TextView wowoAddress;
		TextView disText;
		ImageView markerImage;
	}
}
