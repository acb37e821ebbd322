/*
 * Carries a course section and its resource items between Android components as a Parcelable. The
 * parcel constructor reads the fields in exactly the order writeToParcel writes them, so the two
 * must change together. getSectionId, getName and getResourceList only forward to the id, title
 * and resource getters.
 */
package com.telvivan.wizlearnapp.Objects;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A section of a course with its resources. The screens call its id the section id, its title its name and its
 * resources its resource list.
 */
public class CourseSection implements Parcelable {

	/**
	 * Lets Android rebuild sections, singly or in arrays, from a parcel.
	 */
	public static final Creator<CourseSection> CREATOR = new Creator<CourseSection>() {
		public CourseSection createFromParcel(Parcel in) {
			return new CourseSection(in);
		}

		public CourseSection[] newArray(int size) {
			return new CourseSection[size];
		}
	};

	private String id;
	private String courseId;
	private String title;
	private String description;
	private String order;
	private boolean hidden;
	private ArrayList<ResourceItem> resources;

	public CourseSection() {
	}

	CourseSection(Parcel in) {
		id = in.readString();
		courseId = in.readString();
		title = in.readString();
		description = in.readString();
		order = in.readString();
		// The hidden flag travels as an int: 1 means hidden, and any other value reads back as
		// false.
		hidden = in.readInt() == 1;
		// Resource items are rebuilt with ResourceItem.CREATOR, and a null list written by
		// writeTypedList comes back as null, not empty.
		resources = in.createTypedArrayList(ResourceItem.CREATOR);
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(id);
		out.writeString(courseId);
		out.writeString(title);
		out.writeString(description);
		out.writeString(order);
		out.writeInt(hidden ? 1 : 0);
		out.writeTypedList(resources);
	}

	public String getId() {
		return id;
	}

	public String getSectionId() {
		return getId();
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getTitle() {
		return title;
	}

	public String getName() {
		return getTitle();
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

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	/**
	 * Returns the held list itself, so edits through it change this section.
	 */
	public List<ResourceItem> getResources() {
		return resources;
	}

	public List<ResourceItem> getResourceList() {
		return getResources();
	}

	public void setResources(ArrayList<ResourceItem> resources) {
		this.resources = resources;
	}
}
