/*
 * Profile data of a user's space: id, name, head image, description, signature, address, counts of
 * published items, fans, follows and favorites, level, status, group and review state. Every field
 * is a string, including the counts, so callers must parse them before doing arithmetic. Several
 * fields have setters but no getters in this class: id, description, address, group id, space
 * state, and review status and description.
 */
package org.ralravo.wow.Entity;

/**
 * @description 用户空间信息
 */
public class UserSpaceInfo {

	private String spaceId;
	private String spaceName;
	private String spaceHeadUrl;
	private String spaceDesc;
	private String spaceSignature;
	private String spaceAddress;
	/**
	 * The published count is kept as text. Parse it before comparing, because as strings "10"
	 * sorts before "9".
	 */
	private String publishcount;
	private String fans;
	private String focus;
	private String favorite;
	private String userLevel;
	private String userStatus;
	/**
	 * The group id is write-only here; the group order has both accessors.
	 */
	private String groupId;
	private String groupOrder;
	private String spaceState;
	/**
	 * Review status and its description can be set but not read through this class.
	 */
	private String checkStatus;
	private String checkDesc;

	public void setSpaceId(String spaceId) {
		this.spaceId = spaceId;
	}

	public String getSpaceName() {
		return spaceName;
	}

	public void setSpaceName(String spaceName) {
		this.spaceName = spaceName;
	}

	public String getSpaceHeadUrl() {
		return spaceHeadUrl;
	}

	public void setSpaceHeadUrl(String spaceHeadUrl) {
		this.spaceHeadUrl = spaceHeadUrl;
	}

	public void setSpaceDesc(String spaceDesc) {
		this.spaceDesc = spaceDesc;
	}

	public String getSpaceSignature() {
		return spaceSignature;
	}

	public void setSpaceSignature(String spaceSignature) {
		this.spaceSignature = spaceSignature;
	}

	public void setSpaceAddress(String spaceAddress) {
		this.spaceAddress = spaceAddress;
	}

	public String getPublishcount() {
		return publishcount;
	}

	public void setPublishcount(String publishcount) {
		this.publishcount = publishcount;
	}

	public String getFans() {
		return fans;
	}

	public void setFans(String fans) {
		this.fans = fans;
	}

	public String getFocus() {
		return focus;
	}

	public void setFocus(String focus) {
		this.focus = focus;
	}

	public String getFavorite() {
		return favorite;
	}

	public void setFavorite(String favorite) {
		this.favorite = favorite;
	}

	public String getUserLevel() {
		return userLevel;
	}

	public void setUserLevel(String userLevel) {
		this.userLevel = userLevel;
	}

	public String getUserStatus() {
		return userStatus;
	}

	public void setUserStatus(String userStatus) {
		this.userStatus = userStatus;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupOrder() {
		return groupOrder;
	}

	public void setGroupOrder(String groupOrder) {
		this.groupOrder = groupOrder;
	}

	public void setSpaceState(String spaceState) {
		this.spaceState = spaceState;
	}

	public void setCheckStatus(String checkStatus) {
		this.checkStatus = checkStatus;
	}

	public void setCheckDesc(String checkDesc) {
		this.checkDesc = checkDesc;
	}
}
