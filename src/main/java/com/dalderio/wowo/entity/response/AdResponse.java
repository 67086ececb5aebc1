/*
 * Reply carrying the advertising list that AdsFragment turns into one banner row per entry.
 */
package com.dalderio.wowo.entity.response;

import com.dalderio.wowo.entity.Ad;

import java.util.List;

public class AdResponse extends Response {
	private List<Ad> advertising;

	public List<Ad> getAdvertising() {
		return advertising;
	}
}
