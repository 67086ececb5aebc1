/*
 * Full detail reply for one campsite, adding to the shared status fields its descriptive data,
 * coordinates, a run of is_* facility fields, score and collect data, counts, images, comments and
 * the owning user. The facility fields are strings while is_add_score and is_collect are booleans,
 * so the two groups are read differently: facility values come back as text to compare, the
 * booleans can be tested directly.
 */
package com.dalderio.wowo.entity.response;

import com.dalderio.wowo.entity.Comment;
import com.dalderio.wowo.entity.Image;
import com.dalderio.wowo.entity.User;

import java.util.List;

public class CampsiteDetailResponse extends Response {
	private String id;
	private String type;
	private String user_id;
	private String name;
	private String description;
	private String address;
	private String city;
	private String latitude;
	private String longitude;
	/**
	 * Every field from here through is_can_tent is raw text; this class never interprets it.
	 */
	private String is_park_payment;
	private String is_can_park;
	private String is_can_trailer;
	private String is_has_water;
	private String is_has_electric;
	private String is_has_toilet;
	private String is_can_cooking;
	private String is_has_markets;
	private String is_can_fishing;
	private String is_can_swimming;
	private String is_can_tent;
	/**
	 * score and user_score are strings, so parse them before any arithmetic or comparison by size.
	 */
	private String score;
	/**
	 * As a primitive this is false until set and can never be null, unlike the string fields.
	 */
	private boolean is_add_score;
	private String user_score;
	private boolean is_collect;
	private String user_collect_count;
	private String comment_count;
	private String created_at;
	/**
	 * images and comment start as null references, so check them before iterating.
	 */
	private List<Image> images;
	private List<Comment> comment;
	private User user;

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getAddress() {
		return address;
	}

	public String getCity() {
		return city;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getIs_park_payment() {
		return is_park_payment;
	}

	public String getIs_can_park() {
		return is_can_park;
	}

	public String getIs_can_trailer() {
		return is_can_trailer;
	}

	public String getIs_has_water() {
		return is_has_water;
	}

	public String getIs_has_electric() {
		return is_has_electric;
	}

	public String getIs_has_toilet() {
		return is_has_toilet;
	}

	public String getIs_can_cooking() {
		return is_can_cooking;
	}

	public String getIs_has_markets() {
		return is_has_markets;
	}

	public String getIs_can_fishing() {
		return is_can_fishing;
	}

	public String getIs_can_swimming() {
		return is_can_swimming;
	}

	public String getIs_can_tent() {
		return is_can_tent;
	}

	public String getScore() {
		return score;
	}

	/**
	 * The getter reads isIs_add_score because a boolean getter puts the is prefix before the full
	 * field name.
	 */
	public boolean isIs_add_score() {
		return is_add_score;
	}

	public String getUser_score() {
		return user_score;
	}

	public boolean isIs_collect() {
		return is_collect;
	}

	public String getUser_collect_count() {
		return user_collect_count;
	}

	public String getComment_count() {
		return comment_count;
	}

	public String getCreated_at() {
		return created_at;
	}

	public List<Image> getImages() {
		return images;
	}

	public List<Comment> getComment() {
		return comment;
	}

	public User getUser() {
		return user;
	}
}
