// Stand-in (stubs/java) for the WeChat Android SDK, which no registry serves; not the real library.
package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat send-message request and its response.
 */
public final class SendMessageToWX {
	private SendMessageToWX() {
	}

	public static class Req extends BaseReq {
		public WXMediaMessage message;

		@Override
		public int getType() {
			return 2;
		}
	}

	public static class Resp extends BaseResp {
	}
}
