/*
 * Holds a first-level category id, which is read only through its getter.
 */
package org.ralravo.wow.Entity;

/**
 * @description 资讯类别地址
 */
public class InfoTypeAddr {

	// 一级分类Id
	private String fstId;

	public String getFstId() {
		return fstId;
	}
}
