package com.telvivan.wizlearnapp.Objects;

/**
 * A form teacher of a student's class, who can be notified of a record.
 */
public class FormTeacherClass {

	private String className;
	private String userName;
	private String batchYear;
	private String teacherPuid;
	private String teacher;

	/** The teacher's puid, which a record names. */
	public String getId() {
		return teacherPuid;
	}

	/** The teacher's user name. */
	public String getName() {
		return userName;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setBatchYear(String batchYear) {
		this.batchYear = batchYear;
	}

	public void setTeacherPuid(String teacherPuid) {
		this.teacherPuid = teacherPuid;
	}

	public void setTeacher(String teacher) {
		this.teacher = teacher;
	}
}
