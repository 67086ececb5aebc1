/*
 * Mutable city record with a name, a nameSort value and latitude and longitude as strings. Unlike
 * the reply entities around it, every field has a setter, so callers can build instances
 * themselves.
 */
package com.dalderio.wowo.entity;

public class CityModel {
	private String cityName;
	private String nameSort;
	private String latitude;
	private String longitude;

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getNameSort() {
		return nameSort;
	}

	public void setNameSort(String nameSort) {
		this.nameSort = nameSort;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
}
