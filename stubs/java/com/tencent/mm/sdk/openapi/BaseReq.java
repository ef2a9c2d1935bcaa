package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for a WeChat request.
 */
public abstract class BaseReq {
	public String transaction;

	public abstract int getType();
}
