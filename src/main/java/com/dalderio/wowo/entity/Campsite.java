/*
 * Describes one campsite in a nearby-campsites list: id, numeric type, name, address, coordinates
 * and dis kept as text, and an image address. It has only getters, so nothing in the app changes
 * an instance.
 */
package com.dalderio.wowo.entity;

public class Campsite {
	private String id;
	private int type;
	private String name;
	private String address;
	private String latitude;
	private String longitude;
	private String dis;
	private String image_url;

	public String getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getDis() {
		return dis;
	}

	public String getImage_url() {
		return image_url;
	}
}
