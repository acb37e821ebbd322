package com.telvivan.wizlearnapp.Objects;

/**
 * A level of the school (the classes' parent), whose id asks for its classes.
 */
public class DisciplineLevel {

	private String id;
	private String name;
	private String schoolPath;
	private String description;
	private String createByPuid;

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

	public void setSchoolPath(String schoolPath) {
		this.schoolPath = schoolPath;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setCreateByPuid(String createByPuid) {
		this.createByPuid = createByPuid;
	}
}
