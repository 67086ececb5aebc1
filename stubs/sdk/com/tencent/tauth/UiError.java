/* Stand-in for the QQ SDK's UiError: why a sign-in or request failed. */
package com.tencent.tauth;

public class UiError {

	public int errorCode;

	public String errorMessage, errorDetail;

	public UiError(int code, String message, String detail) {
		errorCode = code;
		errorMessage = message;
		errorDetail = detail;
	}
}
