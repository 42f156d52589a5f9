/*
 * One fan or follow record, holding a user and the user they follow, each by name and numeric id.
 * It also carries a head image URL, signature and level. currentPage and pageCount carry the
 * paging position of the list the record came from, and currentPage is only written here.
 */
package org.ralravo.wow.Entity;

/**
 * @description 粉丝/关注信息
 */
public class UserFansInfo {

	private String userName;
	private int userId;
	private String subscribedUserName;
	private int subscribedUserId;
	private String userHeadUrl;
	private int currentPage;
	private int pageCount;
	private String userSignature;
	private int userLevel;
	/**
	 * Kept as text, not a boolean. Callers compare it against whatever values their source sends,
	 * since no value is checked here.
	 */
	private String isFocus;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getSubscribedUserName() {
		return subscribedUserName;
	}

	public void setSubscribedUserName(String subscribedUserName) {
		this.subscribedUserName = subscribedUserName;
	}

	public int getSubscribedUserId() {
		return subscribedUserId;
	}

	public void setSubscribedUserId(int subscribedUserId) {
		this.subscribedUserId = subscribedUserId;
	}

	public String getUserHeadUrl() {
		return userHeadUrl;
	}

	public void setUserHeadUrl(String userHeadUrl) {
		this.userHeadUrl = userHeadUrl;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public String getUserSignature() {
		return userSignature;
	}

	public void setUserSignature(String userSignature) {
		this.userSignature = userSignature;
	}

	public int getUserLevel() {
		return userLevel;
	}

	public void setUserLevel(int userLevel) {
		this.userLevel = userLevel;
	}

	public String getIsFocus() {
		return isFocus;
	}

	public void setIsFocus(String isFocus) {
		this.isFocus = isFocus;
	}
}
