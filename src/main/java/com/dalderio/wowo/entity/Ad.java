/*
 * Holds one advertisement's image address and click-through address, which AdsFragment shows as a
 * tappable banner.
 */
package com.dalderio.wowo.entity;

public class Ad {
	private String image_url;
	private String redirect_url;

	public String getImage_url() {
		return image_url;
	}

	public String getRedirect_url() {
		return redirect_url;
	}
}
