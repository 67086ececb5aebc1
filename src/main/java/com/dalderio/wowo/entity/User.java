/*
 * Read-only user profile with id, name, icon, address, description, is_share, coordinates,
 * last_login_date and dis, all strings. It appears inside MypageResponse, CampsiteDetailResponse
 * and the friend and nearby-user lists. ProfileEditFragment pre-fills its form from name, address
 * and description.
 */
package com.dalderio.wowo.entity;

public class User {
	private String id;
	private String name;
	private String icon;
	private String address;
	private String description;
	private String is_share;
	private String latitude;
	private String longitude;
	private String last_login_date;
	private String dis;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public String getAddress() {
		return address;
	}

	public String getDescription() {
		return description;
	}

	public String getIs_share() {
		return is_share;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getLast_login_date() {
		return last_login_date;
	}

	public String getDis() {
		return dis;
	}
}
