/*
 * Full-screen dialog showing one guide image. Tapping the image dismisses the dialog, then
 * notifies the listener.
 */
package com.dalderio.wowo.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalderio.wowo.R;

public class GuideDialog extends Dialog implements View.OnClickListener {
	private GuideDismissListener mListener;

	public GuideDialog(Context context, int drawableRes, GuideDismissListener listener) {
		super(context, R.style.dialog_guide);
		mListener = listener;
		setContentView(R.layout.guide_dialog);
		// Set after setContentView so the window fills the screen instead of wrapping the image.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		ImageView guideImage = (ImageView) findViewById(R.id.iv_guide);
		guideImage.setImageResource(drawableRes);
		guideImage.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		// Runs after dismiss; the listener must not be null.
		mListener.onDialogDissmiss();
	}

	public interface GuideDismissListener {
		void onDialogDissmiss();
	}
}
