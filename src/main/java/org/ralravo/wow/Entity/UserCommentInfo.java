/*
 * Plain data holder for one user comment with its clip reference and paging values, stored and
 * returned unchanged by its getters and setters.
 */
package org.ralravo.wow.Entity;

/**
 * @description 用户评论信息类
 */
public class UserCommentInfo {

	// 评论内容
	private String remarkDesc;
	// 视频标题
	private String clipTitle;
	// 视频ID
	private String clipId;
	// 评论时间
	private String commitTime;
	// 当前页
	private Integer currentPage;
	// 总页数
	private Integer pageCount;
	// 评论id
	private String remarkId;
	// 评论类型
	private String remarkType;

	public String getRemarkId() {
		return remarkId;
	}

	public void setRemarkId(String remarkId) {
		this.remarkId = remarkId;
	}

	/**
	 * Here clipId is a String, unlike the Integer clipId in ProductInfo, so matching the two needs
	 * a conversion.
	 */
	public String getClipId() {
		return clipId;
	}

	public void setClipId(String clipId) {
		this.clipId = clipId;
	}

	/**
	 * The type is free text, and no set of allowed values is enforced.
	 */
	public String getRemarkType() {
		return remarkType;
	}

	public void setRemarkType(String remarkType) {
		this.remarkType = remarkType;
	}

	public String getClipTitle() {
		return clipTitle;
	}

	public void setClipTitle(String clipTitle) {
		this.clipTitle = clipTitle;
	}

	public String getCommitTime() {
		return commitTime;
	}

	public void setCommitTime(String commitTime) {
		this.commitTime = commitTime;
	}

	/**
	 * currentPage and pageCount are boxed and stay null until set, and unboxing null throws
	 * NullPointerException.
	 */
	public Integer getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(Integer currentPage) {
		this.currentPage = currentPage;
	}

	public Integer getPageCount() {
		return pageCount;
	}

	public void setPageCount(Integer pageCount) {
		this.pageCount = pageCount;
	}

	public String getRemarkDesc() {
		return remarkDesc;
	}

	public void setRemarkDesc(String remarkDesc) {
		this.remarkDesc = remarkDesc;
	}

}
