/*
 * One entry of the collect list in MypageResponse: id, type and city, all kept as text.
 */
package com.dalderio.wowo.entity;

public class Collect {
	private String id;
	private String type;
	private String city;

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getCity() {
		return city;
	}
}
