/*
 * One comment on a product: the writer's id, name and head image URL, plus the comment text and
 * its time. All are strings stored exactly as given. No field is checked or parsed, so the time
 * keeps whatever format its source used.
 */
package org.ralravo.wow.Entity;

/**
 * @description 作品评论信息
 */
public class ProductCommentInfo {

	private String userId;
	private String userName;
	private String userHeadUrl;
	private String commentDesc;
	private String commentTime;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserHeadUrl() {
		return userHeadUrl;
	}

	public void setUserHeadUrl(String userHeadUrl) {
		this.userHeadUrl = userHeadUrl;
	}

	public String getCommentDesc() {
		return commentDesc;
	}

	public void setCommentDesc(String commentDesc) {
		this.commentDesc = commentDesc;
	}

	public String getCommentTime() {
		return commentTime;
	}

	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
	}
}
