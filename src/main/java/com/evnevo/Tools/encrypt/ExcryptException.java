package com.evnevo.Tools.encrypt;

/**
 * Thrown when a text cannot be encrypted (bad key, cipher or charset).
 */
public class ExcryptException extends Exception {

	private static final long serialVersionUID = 1L;

	public ExcryptException(String strMessage, Throwable cause) {
		super(strMessage, cause);
	}
}
