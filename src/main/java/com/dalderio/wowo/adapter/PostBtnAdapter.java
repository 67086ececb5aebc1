/*
 * Shows a fixed grid of ten checkable facility icons, each sized to a fifth of the screen width
 * minus a margin. A parallel list of 0/1 flags records which icons are checked. Each toggle writes
 * its flag back into that list and then tells an optional CheckedListener. A caller that passes
 * its own list shares it, so it sees every change.
 */
package com.dalderio.wowo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.dalderio.wowo.R;
import com.dalderio.wowo.data.Screen;
import com.dalderio.wowo.utils.Dip2px;

import java.util.ArrayList;
import java.util.List;

public class PostBtnAdapter extends BaseAdapter {
	/**
	 * The order here sets each position's meaning, and the flag list is indexed the same way, so
	 * the two must stay aligned.
	 */
	private int[] resources = { R.drawable.selector_p1,
			R.drawable.selector_p2, R.drawable.selector_tent,
			R.drawable.selector_tolet, R.drawable.selector_water,
			R.drawable.selector_electric, R.drawable.selector_cook,
			R.drawable.selector_shopping, R.drawable.selector_fish,
			R.drawable.selector_swim };
	private LayoutInflater inflater;
	private Context mContext;
	/**
	 * One 0/1 entry per icon. A caller's list must hold at least ten entries, or binding a higher
	 * position throws.
	 */
	private List<Integer> mChecks;
	private CheckedListener mCheckedListener;

	public void setCheckedListener(CheckedListener mCheckedListener) {
		this.mCheckedListener = mCheckedListener;
	}

	public interface CheckedListener {
		public void onChecked(int position, boolean isChecked);
	}

	public PostBtnAdapter(Context context, List<Integer> checks) {
		this.mContext = context;
		inflater = LayoutInflater.from(context);
		// With no list passed in, every icon starts unchecked.
		if (checks == null) {
			mChecks = new ArrayList<Integer>();
			for (int i = 0; i < resources.length; i++) {
				mChecks.add(0);
			}
		} else {
			mChecks = checks;
		}
	}

	@Override
	public int getCount() {
		return resources.length;
	}

	@Override
	public Object getItem(int position) {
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
			convertView = inflater.inflate(R.layout.post_icon_item, null);
			holder = new ViewHolder();
			holder.icon = (CheckBox) convertView.findViewById(R.id.post_icon);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.icon.getLayoutParams();
			// Makes the icons square. For example, a 1080 px wide screen where Dip2px gives 240 px
			// for 80 dp yields (1080 - 240) / 5 = 168 px.
			params.width = (Screen.screenWidth - Dip2px.dip2px(mContext, 80)) / 5;
			params.height = params.width;
			holder.icon.setLayoutParams(params);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The old listener is removed before setChecked; otherwise a recycled view would write
		// this position's state into the previous position's flag and fire a stray callback.
		holder.icon.setOnCheckedChangeListener(null);
		if (mChecks.get(position) == 0) {
			holder.icon.setChecked(false);
		} else {
			holder.icon.setChecked(true);
		}
		holder.icon.setBackgroundResource(resources[position]);
		holder.icon
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Updates the flag before notifying, so a listener that reads the list
						// sees the new state.
						mChecks.set(position, isChecked ? 1 : 0);
						if (mCheckedListener != null) {
							mCheckedListener.onChecked(position, isChecked);
						}
					}
				});
		return convertView;
	}

	private class ViewHolder {
		CheckBox icon;
	}

}
