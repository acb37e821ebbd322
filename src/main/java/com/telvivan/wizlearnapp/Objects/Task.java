/*
 * Holds one course with its sections and permissions and carries it between screens as a
 * Parcelable. Strings and the creation date are written first, the date as milliseconds, and the
 * two lists follow as typed lists that the Parcel constructor rebuilds through the CREATOR of
 * CourseSection and of Permission. isCompleted derives completion from the progress string alone.
 */
package com.telvivan.wizlearnapp.Objects;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A course, as CourseRepository fills it from the server's ObjCRCourse: its description is HTML, the creator's avatar
 * a picture path and progress the user's ("100" when completed). Items are its sections.
 */
public class Task implements Parcelable {

	public static final Creator<Task> CREATOR = new Creator<Task>() {
		public Task createFromParcel(Parcel in) {
			return new Task(in);
		}

		public Task[] newArray(int size) {
			return new Task[size];
		}
	};

	private String id;
	private String title;
	private String description;
	private String creatorPuid;
	private String creatorName;
	private Date createDate;
	private String creatorAvatar;
	private String progress;
	private ArrayList<CourseSection> items;
	private ArrayList<Permission> permissions;

	public Task() {
	}

	Task(Parcel in) {
		id = in.readString();
		title = in.readString();
		description = in.readString();
		creatorPuid = in.readString();
		creatorName = in.readString();
		// A stored -1 stands for a missing date and turns back into null.
		long time = in.readLong();
		createDate = time == -1 ? null : new Date(time);
		creatorAvatar = in.readString();
		progress = in.readString();
		// Android's writeTypedList writes a marker for a null list, and createTypedArrayList
		// returns null for it, so a course without sections is rebuilt without a list rather than
		// with an empty one.
		items = in.createTypedArrayList(CourseSection.CREATOR);
		permissions = in.createTypedArrayList(Permission.CREATOR);
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(id);
		out.writeString(title);
		out.writeString(description);
		out.writeString(creatorPuid);
		out.writeString(creatorName);
		// A null date is written as -1 because a long cannot carry null; the reading constructor
		// checks for the same value.
		out.writeLong(createDate == null ? -1 : createDate.getTime());
		out.writeString(creatorAvatar);
		out.writeString(progress);
		out.writeTypedList(items);
		out.writeTypedList(permissions);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCreatorPuid() {
		return creatorPuid;
	}

	public void setCreatorPuid(String creatorPuid) {
		this.creatorPuid = creatorPuid;
	}

	public String getCreatorName() {
		return creatorName;
	}

	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public String getCreatorAvatar() {
		return creatorAvatar;
	}

	public void setCreatorAvatar(String creatorAvatar) {
		this.creatorAvatar = creatorAvatar;
	}

	public String getProgress() {
		return progress;
	}

	public void setProgress(String progress) {
		this.progress = progress;
	}

	/**
	 * Only the exact string "100" counts: "100" gives true, while "99", "100.0" or a null progress
	 * give false.
	 */
	public boolean isCompleted() {
		return "100".equals(progress);
	}

	/**
	 * Returns the stored list itself, so changes made through it change this course's sections.
	 */
	public List<CourseSection> getItems() {
		return items;
	}

	public void setItems(ArrayList<CourseSection> items) {
		this.items = items;
	}

	public ArrayList<Permission> getPermissions() {
		return permissions;
	}

	public void setPermissions(ArrayList<Permission> permissions) {
		this.permissions = permissions;
	}
}
