/* Stand-in for the Baidu map SDK's map status change: carries the new status. */
package com.baidu.mapapi.map;

public final class MapStatusUpdate {
	final MapStatus mStatus;

	MapStatusUpdate(MapStatus status) {
		mStatus = status;
	}
}
