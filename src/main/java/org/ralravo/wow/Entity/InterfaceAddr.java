/*
 * An interface address made of a lookup key, a display name and a URL, each kept as a plain string
 * with accessors.
 */
package org.ralravo.wow.Entity;

/**
 * @description 接口地址
 */
public class InterfaceAddr {

	private String key;
	private String name;
	private String url;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
