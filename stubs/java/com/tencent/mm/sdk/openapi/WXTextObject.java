package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for a WeChat text message part.
 */
public class WXTextObject implements WXMediaMessage.IMediaObject {
	public String text;
}
