package com.evnevo.AndroidApp.MtelPassport;

/**
 * Thrown when a call needs the passport token and the user has not logged in.
 */
public class NotLoginException extends Exception {
	private static final long serialVersionUID = 1L;
}
