// Stand-in (stubs/java) for the WeChat Android SDK, which no registry serves; not the real library.
package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for a WeChat app-data message part.
 */
public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
	public String extInfo;
	public byte[] fileData;
}
