// Stand-in (stubs/java) for android-query: the served 0.24.3 and 0.25.9 lack AQUtility.setTempDir; not the real library.
package com.androidquery.callback;

/**
 * Stand-in for android-query's call status: the HTTP code (200 for an image from a cache,
 * negative when no answer came) and a message.
 */
public class AjaxStatus {
	private final int code;
	private final String message;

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
}
