/* Stand-in for the Baidu map SDK's overlay: what BaiduMap.addOverlay puts on the map (a Marker or a line). */
package com.baidu.mapapi.map;

public abstract class Overlay {
}
