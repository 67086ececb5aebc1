/*
 * Converts dp to whole pixels with rounding: 3dp at density 1.5 gives 4.5, plus 0.5, truncated to
 * 5.
 */
package com.dalderio.wowo.utils;

import android.content.Context;

public class Dip2px {

	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
