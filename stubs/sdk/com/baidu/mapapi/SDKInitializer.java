/* Stand-in for the Baidu map SDK's initialiser: keeps the application context, which the search stand-in needs. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	private static Context sContext;

	public static void initialize(Context context) {
		// Only keeps the context; Baidu's initialize also loads its map engine.
		sContext = context.getApplicationContext();
	}

	/** The context given to initialize(), for the other stand-ins. */
	public static Context getContext() {
		return sContext;
	}
}
