/*
 * One comment as received: author id, name and icon, the comment text and created_at, all strings.
 * CampsiteDetailResponse and CommentResponse carry lists of these.
 */
package com.dalderio.wowo.entity;

public class Comment {
	private String user_id;
	private String user_name;
	private String icon;
	private String comment;
	private String created_at;

	public String getUser_id() {
		return user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getIcon() {
		return icon;
	}

	public String getComment() {
		return comment;
	}

	public String getCreated_at() {
		return created_at;
	}
}
