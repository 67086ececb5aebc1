/*
 * Reply returning a single score, as text, alongside the shared status fields.
 */
package com.dalderio.wowo.entity.response;

public class ScoreResponse extends Response {
	private String score;

	public String getScore() {
		return score;
	}
}
