package com.telvivan.wizlearnapp.Objects;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A course, as CourseRepository fills it from the server's ObjCRCourse: title holds the course id, description the
 * course's title, code its description (HTML), location and summary the creator's puid and name, due date the date
 * it was created, owner the creator's picture path and category the user's progress ("100" when completed). Items
 * are its sections and tags its permissions.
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

	private String title;
	private String description;
	private String code;
	private String location;
	private String summary;
	private Date dueDate;
	private String owner;
	private String category;
	private ArrayList<CourseSection> items;
	private ArrayList<Permission> tags;

	public Task() {
	}

	Task(Parcel in) {
		title = in.readString();
		description = in.readString();
		code = in.readString();
		location = in.readString();
		summary = in.readString();
		long time = in.readLong();
		dueDate = time == -1 ? null : new Date(time);
		owner = in.readString();
		category = in.readString();
		items = in.createTypedArrayList(CourseSection.CREATOR);
		tags = in.createTypedArrayList(Permission.CREATOR);
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(title);
		out.writeString(description);
		out.writeString(code);
		out.writeString(location);
		out.writeString(summary);
		out.writeLong(dueDate == null ? -1 : dueDate.getTime());
		out.writeString(owner);
		out.writeString(category);
		out.writeTypedList(items);
		out.writeTypedList(tags);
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

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public Date getDueDate() {
		return dueDate;
	}

	public void setDueDate(Date dueDate) {
		this.dueDate = dueDate;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public boolean isCompleted() {
		return "100".equals(category);
	}

	public List<CourseSection> getItems() {
		return items;
	}

	public void setItems(ArrayList<CourseSection> items) {
		this.items = items;
	}

	public ArrayList<Permission> getTags() {
		return tags;
	}

	public void setTags(ArrayList<Permission> tags) {
		this.tags = tags;
	}
}
