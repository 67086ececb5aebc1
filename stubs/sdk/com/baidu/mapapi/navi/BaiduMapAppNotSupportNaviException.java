/* Stand-in for the Baidu navi SDK's exception: the map app that navigates is not installed. */
package com.baidu.mapapi.navi;

public class BaiduMapAppNotSupportNaviException extends Exception {
	public BaiduMapAppNotSupportNaviException(String message) {
		super(message);
	}
}
