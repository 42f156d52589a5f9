/*
 * Holder that groups one user's space details with a list of photos and a list of products. The
 * lists are kept as passed in, not copied.
 */
package org.ralravo.wow.Entity;

import java.util.ArrayList;

/**
 * @description 博客空间信息: 用户空间、照片和作品
 */
public class BlogSpaceInfo {

	private UserSpaceInfo userSpaceInfo;
	private ArrayList<PhotoInfo> photoInfos;
	private ArrayList<ProductInfo> productInfos;

	public UserSpaceInfo getUserSpaceInfo() {
		return userSpaceInfo;
	}

	public void setUserSpaceInfo(UserSpaceInfo userSpaceInfo) {
		this.userSpaceInfo = userSpaceInfo;
	}

	public void setPhotoInfos(ArrayList<PhotoInfo> photoInfos) {
		this.photoInfos = photoInfos;
	}

	public ArrayList<ProductInfo> getProductInfos() {
		return productInfos;
	}

	public void setProductInfos(ArrayList<ProductInfo> productInfos) {
		this.productInfos = productInfos;
	}
}
