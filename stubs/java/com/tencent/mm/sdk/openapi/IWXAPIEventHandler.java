// Stand-in (stubs/java) for the WeChat Android SDK, which no registry serves; not the real library.
package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's handler of requests and responses.
 */
public interface IWXAPIEventHandler {
	public void onReq(BaseReq req);

	public void onResp(BaseResp resp);
}
