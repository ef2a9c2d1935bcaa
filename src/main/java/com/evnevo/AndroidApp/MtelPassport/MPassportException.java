package com.evnevo.AndroidApp.MtelPassport;

import com.evnevo.soccerexpressapps.sepp.bean.BasicResponse;

/**
 * A passport call that the server answered with a failure status, or a social network error,
 * with its code and message.
 */
public class MPassportException extends Exception {
	private static final long serialVersionUID = 1L;
	private int intErrorCode;
	private String strErrorMessage;

	public MPassportException(BasicResponse response) {
		this(response.getReturnCode() != null ? response.getReturnCode().intValue() : 0, response.getMessage());
	}

	public MPassportException(int code, String message) {
		super(message);
		intErrorCode = code;
		strErrorMessage = message;
	}

	public int getErrorCode() {
		return intErrorCode;
	}

	public String getErrorMessage() {
		return strErrorMessage;
	}
}
