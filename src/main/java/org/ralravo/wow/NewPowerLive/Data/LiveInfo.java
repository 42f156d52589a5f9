/*
 * A plain mutable holder with no logic: each field is set and read through its own accessor, and
 * nothing checks or derives values. expectTime and sessionKey have setters only, so nothing in
 * this class reads them back. Until a setter runs, the numbers read 0 and the strings null.
 */
package org.ralravo.wow.NewPowerLive.Data;

//直播信息：申请频道时的标题、公开标志、联系人，推流时的频道、服务器、画面大小
public class LiveInfo {
	private String title;
	private int expectTime;
	private String publicFlag;
	private String contact;
	private int channelId;
	private String ipAddress;
	private int port;
	private int width;
	private int height;
	private String sessionKey;

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setExpectTime(int expectTime) {
		this.expectTime = expectTime;
	}
	public String getPublicFlag() {
		return publicFlag;
	}
	public void setPublicFlag(String publicFlag) {
		this.publicFlag = publicFlag;
	}
	public String getContact() {
		return contact;
	}
	public void setContact(String contact) {
		this.contact = contact;
	}
	public int getChannelId() {
		return channelId;
	}
	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}
	public String getIpAddress() {
		return ipAddress;
	}
	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}
	public int getPort() {
		return port;
	}
	public void setPort(int port) {
		this.port = port;
	}
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}
}
