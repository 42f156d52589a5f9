// Stand-in for the WeChat SDK (com.tencent.mm.sdk.modelbase.BaseReq): a request the app sends to
// WeChat through IWXAPI.sendReq.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	/** Set by the app; WeChat hands it back in the response. */
	public String transaction;

	/** 1 = sign-in (SendAuth), 2 = share (SendMessageToWX). */
	public abstract int getType();
}
