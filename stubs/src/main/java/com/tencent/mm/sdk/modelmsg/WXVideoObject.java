// Stand-in for the WeChat SDK (com.tencent.mm.sdk.modelmsg.WXVideoObject): a shared video link.
package com.tencent.mm.sdk.modelmsg;

public class WXVideoObject implements WXMediaMessage.IMediaObject {
	public String videoUrl;
}
