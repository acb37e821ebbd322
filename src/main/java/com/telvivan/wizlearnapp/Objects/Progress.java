package com.telvivan.wizlearnapp.Objects;

/**
 * Time spent on a lesson or a course: whose id, how many minutes and when. The lesson screen fills it as score (the
 * id), max score (the minutes) and label (the time).
 */
public class Progress {

	private int lessonId;
	private int duration;
	private String dateTime;

	public int getLessonId() {
		return lessonId;
	}

	public void setCourseId(int courseId) {
		this.lessonId = courseId;
	}

	public void setScore(int lessonId) {
		setCourseId(lessonId);
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setMaxScore(int minutes) {
		setDuration(minutes);
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setTimestamp(String dateTime) {
		this.dateTime = dateTime;
	}

	public void setLabel(String timestamp) {
		setTimestamp(timestamp);
	}
}
