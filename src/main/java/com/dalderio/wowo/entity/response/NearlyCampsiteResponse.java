/*
 * Reply carrying a list of Campsite entries, each with coordinates and an image.
 */
package com.dalderio.wowo.entity.response;

import com.dalderio.wowo.entity.Campsite;

import java.util.List;

public class NearlyCampsiteResponse extends Response {
	private List<Campsite> campsites;

	public List<Campsite> getCampsites() {
		return campsites;
	}
}
