package com.telvivan.wizlearnapp.Objects;

/**
 * Time spent on a lesson or a course: whose id, how many minutes and when. A course's id is kept as the lesson id.
 */
public class Progress {

	private int lessonId;
	private int duration;
	private String dateTime;

	public int getLessonId() {
		return lessonId;
	}

	public void setLessonId(int lessonId) {
		this.lessonId = lessonId;
	}

	public void setCourseId(int courseId) {
		setLessonId(courseId);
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
