// Stand-in for the WeChat SDK (com.tencent.mm.sdk.modelmsg.WXMediaMessage): the shared message,
// wrapping one media object (a video link here).
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

	/** A kind of shared content, e.g. WXVideoObject. */
	public interface IMediaObject {
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage(IMediaObject object) {
		mediaObject = object;
	}
}
