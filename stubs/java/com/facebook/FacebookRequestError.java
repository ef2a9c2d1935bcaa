// Stand-in (stubs/java) for the Facebook Android SDK, which no registry serves; not the real library.
package com.facebook;

/**
 * Stand-in for a Graph request's error: the code, type and message that the server gave.
 */
public final class FacebookRequestError {
	private final int errorCode;
	private final String errorType;
	private final FacebookException exception;

	FacebookRequestError(int errorCode, String errorType, String errorMessage, Throwable cause) {
		this.errorCode = errorCode;
		this.errorType = errorType;
		this.exception = new FacebookException(errorMessage, cause);
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorType() {
		return errorType;
	}

	public FacebookException getException() {
		return exception;
	}

	@Override
	public String toString() {
		return "{FacebookRequestError code:" + errorCode + " type:" + errorType + " message:" + exception.getMessage()
				+ "}";
	}
}
