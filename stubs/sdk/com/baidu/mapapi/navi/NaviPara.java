/* Stand-in for the Baidu navi SDK's route: start and end points with their names. */
package com.baidu.mapapi.navi;

import com.baidu.mapapi.model.LatLng;

public class NaviPara {
	public LatLng startPoint;
	public String startName;
	public LatLng endPoint;
	public String endName;
}
