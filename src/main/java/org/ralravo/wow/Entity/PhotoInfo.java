/*
 * Holds one photo's URL, which can only be set through this class.
 */
package org.ralravo.wow.Entity;

/**
 * @description 照片信息
 */
public class PhotoInfo {

	private String photoUrl;

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}
}
