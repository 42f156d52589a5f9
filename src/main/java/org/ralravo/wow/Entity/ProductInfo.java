/*
 * Plain data holder for one video clip's details together with author, category and paging values.
 * Its getters and setters store and return values unchanged, with no validation.
 */
package org.ralravo.wow.Entity;

/**
 * @description 产品信息
 */
public class ProductInfo {

	// 视频Id
	private Integer clipId;
	// 视频标题
	private String clipTitle;
	// 收藏量
	private Integer clipFavoriteCount;
	// 说客量
	private Integer clipRemarkCount;
	// 更新时间
	private String clipUpdateTime;
	// 类型 1直播 2回放 3测试
	private Integer clipType;
	// 大展示图url
	private String clipPicUrl;
	// 小展示图url
	private String clipVideoPicUrl;
	// 作者id
	private Integer userId;
	// 作者昵称
	private String userName;
	// 作者头像
	private String userHeadUrl;
	// 视频描述
	private String clipText;
	// 点击量
	private Integer clipTotalClicks;
	// 页数
	private Integer pageCount;
	// 当前页
	private Integer currentPage;

	// 二级分类名
	private String sndlvlDesc;
	// 二级分类Id
	private Integer sndlvlId;
	// 视频文件Id
	private Integer fileId;
	// 用户地址
	private String userAddress;
	// "clipStatus": "2", // 视频相关状态 1 一审通过 2视频在线 3视频下线 4 二审通过
	private String clipStatus;
	// "fstlvlId": "1", // 一级分类ID
	private String fstlvlId;
	// 是否收藏
	private String isFavorite;
	// 主播等级
	private String userLevel;
	// 视频金币价格
	private String clipPrice;
	// 主播是否已关注 0 没有 1 关注
	private String isFocus;

	/**
	 * Integer fields such as clipId stay null until set, so unboxing the result into an int throws
	 * NullPointerException.
	 */
	public Integer getClipId() {
		return clipId;
	}

	public void setClipId(Integer clipId) {
		this.clipId = clipId;
	}

	public String getClipTitle() {
		return clipTitle;
	}

	public void setClipTitle(String clipTitle) {
		this.clipTitle = clipTitle;
	}

	/**
	 * Counts are boxed Integers, so compare them with equals or intValue, since == on Integer
	 * compares references outside the small cached range.
	 */
	public Integer getClipFavoriteCount() {
		return clipFavoriteCount;
	}

	public void setClipFavoriteCount(Integer clipFavoriteCount) {
		this.clipFavoriteCount = clipFavoriteCount;
	}

	public Integer getClipRemarkCount() {
		return clipRemarkCount;
	}

	public void setClipRemarkCount(Integer clipRemarkCount) {
		this.clipRemarkCount = clipRemarkCount;
	}

	public String getClipUpdateTime() {
		return clipUpdateTime;
	}

	public void setClipUpdateTime(String clipUpdateTime) {
		this.clipUpdateTime = clipUpdateTime;
	}

	/**
	 * Codes follow the field note, and a null return means the type was never set rather than one
	 * of the three codes.
	 */
	public Integer getClipType() {
		return clipType;
	}

	public void setClipType(Integer clipType) {
		this.clipType = clipType;
	}

	public String getClipPicUrl() {
		return clipPicUrl;
	}

	public void setClipPicUrl(String clipPicUrl) {
		this.clipPicUrl = clipPicUrl;
	}

	/**
	 * The small image URL is stored exactly as given, and no URL rewriting happens here, unlike
	 * UserInfo.setHeadUrl.
	 */
	public String getClipVideoPicUrl() {
		return clipVideoPicUrl;
	}

	public void setClipVideoPicUrl(String clipVideoPicUrl) {
		this.clipVideoPicUrl = clipVideoPicUrl;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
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

	public String getClipText() {
		return clipText;
	}

	public void setClipText(String clipText) {
		this.clipText = clipText;
	}

	public Integer getClipTotalClicks() {
		return clipTotalClicks;
	}

	public void setClipTotalClicks(Integer clipTotalClicks) {
		this.clipTotalClicks = clipTotalClicks;
	}

	/**
	 * Paging values live on the clip object itself, and both stay null until set.
	 */
	public Integer getPageCount() {
		return pageCount;
	}

	public void setPageCount(Integer pageCount) {
		this.pageCount = pageCount;
	}

	public Integer getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(Integer currentPage) {
		this.currentPage = currentPage;
	}

	public String getSndlvlDesc() {
		return sndlvlDesc;
	}

	public void setSndlvlDesc(String sndlvlDesc) {
		this.sndlvlDesc = sndlvlDesc;
	}

	/**
	 * The second-level id is an Integer while fstlvlId is a String, so comparing the two levels
	 * needs a conversion.
	 */
	public Integer getSndlvlId() {
		return sndlvlId;
	}

	public void setSndlvlId(Integer sndlvlId) {
		this.sndlvlId = sndlvlId;
	}

	public Integer getFileId() {
		return fileId;
	}

	public void setFileId(Integer fileId) {
		this.fileId = fileId;
	}

	public String getUserAddress() {
		return userAddress;
	}

	public void setUserAddress(String userAddress) {
		this.userAddress = userAddress;
	}

	/**
	 * The status is kept as a String such as "2", so checks must compare text, not numbers.
	 */
	public String getClipStatus() {
		return clipStatus;
	}

	public void setClipStatus(String clipStatus) {
		this.clipStatus = clipStatus;
	}

	public String getFstlvlId() {
		return fstlvlId;
	}

	public void setFstlvlId(String fstlvlId) {
		this.fstlvlId = fstlvlId;
	}

	/**
	 * Stored as text, and no boolean parsing happens here.
	 */
	public String getIsFavorite() {
		return isFavorite;
	}

	public void setIsFavorite(String isFavorite) {
		this.isFavorite = isFavorite;
	}

	public String getUserLevel() {
		return userLevel;
	}

	public void setUserLevel(String userLevel) {
		this.userLevel = userLevel;
	}

	/**
	 * The coin price is a String, so arithmetic needs parsing, which fails on null or non-numeric
	 * text.
	 */
	public String getClipPrice() {
		return clipPrice;
	}

	public void setClipPrice(String clipPrice) {
		this.clipPrice = clipPrice;
	}

	/**
	 * Follows the 0/1 note as text, so test it with "1".equals(getIsFocus()) to avoid a null
	 * dereference.
	 */
	public String getIsFocus() {
		return isFocus;
	}

	/**
	 * Any string is accepted, and nothing limits it to 0 or 1.
	 */
	public void setIsFocus(String isFocus) {
		this.isFocus = isFocus;
	}

}
