// Stand-in (stubs/java) for the WeChat Android SDK, which no registry serves; not the real library.
package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for a WeChat response: 0 is success, -2 a cancel, -4 a denial.
 */
public abstract class BaseResp {
	public int errCode;
	public String transaction;
}
