/*
 * Base reply with status and error_msg strings, which every other reply type extends.
 */
package com.dalderio.wowo.entity.response;

public class Response {
	private String status;
	private String error_msg;

	public String getStatus() {
		return status;
	}

	public String getError_msg() {
		return error_msg;
	}
}
