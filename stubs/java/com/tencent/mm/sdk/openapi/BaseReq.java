// Stand-in (stubs/java) for the WeChat Android SDK, which no registry serves; not the real library.
package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for a WeChat request.
 */
public abstract class BaseReq {
	public String transaction;

	public abstract int getType();
}
