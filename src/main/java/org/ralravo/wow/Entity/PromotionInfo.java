/*
 * One promotion, made of a numeric id, a name, and start and end dates. The dates are stored as
 * given and can be set but not read back through this class.
 */
package org.ralravo.wow.Entity;

import java.util.Date;

/**
 * @description 活动信息
 */
public class PromotionInfo {

	private int id;
	private String name;
	private Date startDate;
	private Date endDate;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
}
