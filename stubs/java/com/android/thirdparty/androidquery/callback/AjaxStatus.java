// Stand-in for AQuery's AjaxStatus (replacement written from the callers): outcome of one request.
package com.android.thirdparty.androidquery.callback;

public class AjaxStatus {

	public static final int NETWORK_ERROR = -101;

	int code;
	String message, error;

	AjaxStatus(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getError() {
		return error;
	}

	@Override
	public String toString() {
		return "AjaxStatus " + code + " " + message + (error != null ? " " + error : "");
	}
}
