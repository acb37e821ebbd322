package com.telvivan.wizlearnapp.Objects;

/**
 * A class of a level (the level's child). Its puid is the ChildPUID that the class's student list asks for.
 */
public class Contact {

	private String id;
	private String name;
	private String childPuid;
	private String stream;
	private String level;

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPuid() {
		return childPuid;
	}

	public void setChildPuid(String childPuid) {
		this.childPuid = childPuid;
	}

	public void setStream(String stream) {
		this.stream = stream;
	}

	public void setLevel(String level) {
		this.level = level;
	}
}
