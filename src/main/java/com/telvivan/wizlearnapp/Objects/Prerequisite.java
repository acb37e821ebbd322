package com.telvivan.wizlearnapp.Objects;

/**
 * The date window of a permission, start and end as the server sends them (ISO dates). A lesson's screens read its
 * first permission under this name.
 */
public class Prerequisite {

	private String startDate;
	private String endDate;

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
}
