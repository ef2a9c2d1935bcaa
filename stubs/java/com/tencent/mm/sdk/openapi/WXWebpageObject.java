package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for a WeChat web page message part.
 */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;
}
