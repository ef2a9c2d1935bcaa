package com.evnevo.soccerexpressapps.sepp.bean;

import java.io.Serializable;

/**
 * Envelope of every passport JSON reply, read by Gson: returnStatus ("OK" or absent = success,
 * anything else = failure), returnCode and returnMessage. Subclasses declare fields named status,
 * statusword and message for their own data, so the envelope uses other names.
 */
public class BasicResponse implements Serializable {
	private static final long serialVersionUID = 1L;
	protected String returnStatus;
	protected Integer returnCode;
	protected String returnMessage;

	public String getReturnStatus() {
		return returnStatus;
	}

	public Integer getReturnCode() {
		return returnCode;
	}

	public String getMessage() {
		return returnMessage;
	}
}
