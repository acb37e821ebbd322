package com.telvivan.wizlearnapp.Objects;

/**
 * Time spent on one resource of a lesson: the lesson and resource ids, how many minutes and when.
 */
public class ProgressRecord {

	private int lessonId;
	private int resourceId;
	private int duration;
	private String dateTime;

	public int getLessonId() {
		return lessonId;
	}

	public void setLessonId(int lessonId) {
		this.lessonId = lessonId;
	}

	public int getResourceId() {
		return resourceId;
	}

	public void setResourceId(int resourceId) {
		this.resourceId = resourceId;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setTimestamp(String dateTime) {
		this.dateTime = dateTime;
	}
}
