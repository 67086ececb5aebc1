/*
 * Reply holding a list of Comment entries on top of status and error_msg.
 */
package com.dalderio.wowo.entity.response;

import com.dalderio.wowo.entity.Comment;

import java.util.List;

public class CommentResponse extends Response {
	private List<Comment> comment;

	public List<Comment> getComment() {
		return comment;
	}
}
