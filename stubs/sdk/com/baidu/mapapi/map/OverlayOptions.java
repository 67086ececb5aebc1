/* Stand-in for the Baidu map SDK's overlay options: each kind makes its overlay. */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
	abstract Overlay create();
}
