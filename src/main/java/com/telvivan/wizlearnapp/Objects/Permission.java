/*
 * Holds one permission of a lesson or course and passes it as a Parcelable. The start and end
 * dates live in the Prerequisite superclass and are parcelled last, through its getters and
 * setters, in the same order on both sides.
 */
package com.telvivan.wizlearnapp.Objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One permission of a lesson or a course: for which user type, whether it is given (1) and its date window.
 */
public class Permission extends Prerequisite implements Parcelable {

	/**
	 * Lets Android rebuild permissions, and Lesson rebuild its prerequisite lists, from a parcel.
	 */
	public static final Creator<Permission> CREATOR = new Creator<Permission>() {
		public Permission createFromParcel(Parcel in) {
			return new Permission(in);
		}

		public Permission[] newArray(int size) {
			return new Permission[size];
		}
	};

	private String id;
	private String lessonId;
	private String courseId;
	private String userType;
	private int permission;

	public Permission() {
	}

	Permission(Parcel in) {
		id = in.readString();
		lessonId = in.readString();
		courseId = in.readString();
		userType = in.readString();
		permission = in.readInt();
		// The dates go through the inherited setters, since Prerequisite keeps them in its own
		// private fields.
		setStartDate(in.readString());
		setEndDate(in.readString());
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(id);
		out.writeString(lessonId);
		out.writeString(courseId);
		out.writeString(userType);
		out.writeInt(permission);
		out.writeString(getStartDate());
		out.writeString(getEndDate());
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLessonId() {
		return lessonId;
	}

	public void setLessonId(String lessonId) {
		this.lessonId = lessonId;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	/** The user type as a number, 0 when it is none: the mobile-project tabs sort projects by it. */
	public int getType() {
		// Integer.parseInt does not trim or accept null: "2" gives 2, while " 2", "", "abc" or
		// null throw NumberFormatException and give 0.
		try {
			return Integer.parseInt(userType);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public int getPermission() {
		return permission;
	}

	public void setPermission(int permission) {
		this.permission = permission;
	}
}
