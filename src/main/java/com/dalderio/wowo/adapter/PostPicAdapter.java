/*
 * Grid adapter with exactly five slots for picked images. A slot whose position maps to a file
 * path shows a downsampled copy of that file, and an empty slot shows the add-picture button.
 */
package com.dalderio.wowo.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dalderio.wowo.R;

import java.util.HashMap;

public class PostPicAdapter extends BaseAdapter {
	// 最多五张图片
	private static final int PIC_COUNT = 5;
	/**
	 * Keys are slot positions 0 to 4; a missing key is an empty slot.
	 */
	private HashMap<Integer, String> mImageList;
	private LayoutInflater inflater;

	public PostPicAdapter(Context context, HashMap<Integer, String> imageList) {
		inflater = LayoutInflater.from(context);
		this.mImageList = imageList;
	}

	public void refreshAdapter(HashMap<Integer, String> imageList) {
		this.mImageList = imageList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Always five, whatever the map holds.
		return PIC_COUNT;
	}

	@Override
	public Object getItem(int position) {
		return mImageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only the layout is recycled; with no holder, the ImageView is looked up on every bind.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.pic_icon_item, null);
		}
		ImageView picImage = (ImageView) convertView.findViewById(R.id.iv_image);
		String path = mImageList.get(position);
		if (path == null) {
			picImage.setImageResource(R.drawable.btn_add_pic);
		} else {
			// 按缩略图大小取样读取图片
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the image size, without allocating pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			// The sample factor is the shorter side divided by 160, at least 1. A 3200 by 2400
			// photo gives 15, and a 100-pixel image gives 1.
			options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / 160);
			options.inJustDecodeBounds = false;
			// The second pass decodes the pixels at that reduced size.
			picImage.setImageBitmap(BitmapFactory.decodeFile(path, options));
		}
		return convertView;
	}
}
