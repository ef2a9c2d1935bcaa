package com.evnevo.soccerexpressapps.response;

import java.io.Serializable;

/**
 * Envelope of the soccer API's JSON replies (Gson): a return status ("OK" on success) and a
 * message. Not the passport envelope of sepp.bean.
 */
public class BasicResponse implements Serializable {
	private static final long serialVersionUID = 1L;

	protected String returnStatus;
	protected String returnMessage;

	public String getReturnStatus() {
		return returnStatus;
	}

	public String getMessage() {
		return returnMessage;
	}
}
