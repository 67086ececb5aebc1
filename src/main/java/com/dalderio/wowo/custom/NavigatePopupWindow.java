/*
 * Full-width popup offering three navigation choices and cancel. All four items share the caller's
 * click listener, which tells them apart by view id and decides when to dismiss. The caller also
 * chooses whether the popup takes focus.
 */
package com.dalderio.wowo.custom;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dalderio.wowo.R;

public class NavigatePopupWindow {
	private PopupWindow mPopupWindow;

	public NavigatePopupWindow(Activity context, View.OnClickListener itemsOnClick, boolean focusable) {
		View view = context.getLayoutInflater().inflate(R.layout.navi_popupwindows, null);
		view.findViewById(R.id.tv_navi_woxing).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.tv_navi_baidu).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.tv_navi_gaode).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.tv_cancel).setOnClickListener(itemsOnClick);
		// Width matches the parent and height wraps the item list; the popup shows only when
		// showAtLocation is called.
		mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, focusable);
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		mPopupWindow.showAtLocation(parent, gravity, x, y);
	}

	public void dismiss() {
		mPopupWindow.dismiss();
	}
}
