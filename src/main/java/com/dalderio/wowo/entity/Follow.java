/*
 * One person in a fans or follow list: a numeric id, name, icon and is_follow as an int. is_follow
 * is the only field with a setter, so it alone can change after the object is filled.
 */
package com.dalderio.wowo.entity;

public class Follow {
	private int id;
	private String name;
	private String icon;
	private int is_follow;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public int getIs_follow() {
		return is_follow;
	}

	public void setIs_follow(int is_follow) {
		this.is_follow = is_follow;
	}
}
