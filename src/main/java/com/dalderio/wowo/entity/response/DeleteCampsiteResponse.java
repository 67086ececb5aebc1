/*
 * Reply to deleting a campsite that returns five per-category counts as strings: wowo, attraction,
 * stay, food and enterainment, the same set LoginResponse carries.
 */
package com.dalderio.wowo.entity.response;

public class DeleteCampsiteResponse extends Response {
	private String wowo_count;
	private String attraction_count;
	private String stay_count;
	private String food_count;
	private String enterainment_count;

	public String getWowo_count() {
		return wowo_count;
	}

	public String getAttraction_count() {
		return attraction_count;
	}

	public String getStay_count() {
		return stay_count;
	}

	public String getFood_count() {
		return food_count;
	}

	public String getEnterainment_count() {
		return enterainment_count;
	}
}
