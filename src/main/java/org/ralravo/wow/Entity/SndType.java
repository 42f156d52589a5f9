/*
 * A second-level category with an id, name, description, sort order, picture URL and URL. The
 * horizontal menu shows its name on each button. The order and picture URL can only be set here.
 */
package org.ralravo.wow.Entity;

/**
 * @description 二级分类
 */
public class SndType {

	private String id;
	private String name;
	private String desc;
	private int order;
	private String picUrl;
	private String url;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
