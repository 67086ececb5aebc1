/* Stand-in for the Baidu location SDK's listener of position reports. */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
