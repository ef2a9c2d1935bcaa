// Stand-in (stubs/java) for the Weibo Android SDK, which no registry serves; not the real library.
package com.sina.weibo.sdk.exception;

/**
 * Stand-in for the Weibo SDK's share exception.
 */
public class WeiboShareException extends WeiboException {
	private static final long serialVersionUID = 1L;

	public WeiboShareException(String message) {
		super(message);
	}
}
