// Stand-in (stubs/java) for the Weibo Android SDK, which no registry serves; not the real library.
package com.sina.weibo.sdk.api;

/**
 * Stand-in for a Weibo text message part.
 */
public class TextObject extends BaseMediaObject {
	public String text;

	@Override
	public String toString() {
		return "text: " + text;
	}
}
