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
