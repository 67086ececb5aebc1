/* Stand-in for ShareSDK's ShareSDK: sharing goes through Android's share chooser, which needs no set-up. */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	/**
	 * Does nothing here, unlike ShareSDK, which sets itself up with the app key.
	 */
	public static void initSDK(Context context, String appKey) {
	}
}
