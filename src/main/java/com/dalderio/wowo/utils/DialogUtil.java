/*
 * Builds Android dialogs with Chinese OK/Cancel labels: a plain message box, an unshown loading
 * spinner, and a confirm box that forwards both button taps to one listener.
 */
package com.dalderio.wowo.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dalderio.wowo.R;

public class DialogUtil {

	public static void showMessageDialog(Context context, String message) {
		new AlertDialog.Builder(context).setMessage(message).setPositiveButton("确定", null).show();
	}

	public static ProgressDialog getDialog(Context context) {
		// Returned unshown, so the caller controls show and dismiss; a touch outside it does not
		// cancel it.
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessage(context.getString(R.string.loading));
		return dialog;
	}

	/**
	 * Already shown on return; listener must be non-null, since each button calls it without a
	 * check.
	 */
	public static AlertDialog getAlertDialog(Context context, String message, final AlertDialogListener listener) {
		return new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.positiveButtonClick(dialog, which);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.negativeButtonClick(dialog, which);
					}
				}).show();
	}

	public interface AlertDialogListener {
		void positiveButtonClick(DialogInterface dialog, int which);

		void negativeButtonClick(DialogInterface dialog, int which);
	}
}
