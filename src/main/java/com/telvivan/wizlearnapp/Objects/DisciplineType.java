package com.telvivan.wizlearnapp.Objects;

/**
 * An item that a merit or demerit is recorded for, with its points (a number as text) and its type.
 */
public class DisciplineType {

	private String id;
	private String item;
	private String points;
	private String type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getItem() {
		return item;
	}

	public void setItem(String item) {
		this.item = item;
	}

	public String getPoints() {
		return points;
	}

	public void setPoints(String points) {
		this.points = points;
	}

	public void setType(String type) {
		this.type = type;
	}
}
