/*
 * Holds one school group and carries it between screens as a Parcelable, writing its six strings
 * in a fixed order that the Parcel constructor reads back. getId, getName and setName are aliases
 * over groupId and groupName.
 */
package com.telvivan.wizlearnapp.Objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A school instance of the portal, a group. Name and id are the group's name and id.
 */
public class School implements Parcelable {

	/**
	 * Android's Parcel and Intent extras use CREATOR to rebuild a School from its strings.
	 */
	public static final Creator<School> CREATOR = new Creator<School>() {
		public School createFromParcel(Parcel in) {
			return new School(in);
		}

		public School[] newArray(int size) {
			return new School[size];
		}
	};

	private String groupId;
	private String groupName;
	private String path;
	private String puid;
	private String description;
	/**
	 * Kept as a String rather than a boolean and passed through unchanged.
	 */
	private String isModified;

	public School() {
	}

	/**
	 * Same order as writeToParcel: groupId, groupName, path, puid, description, isModified.
	 */
	School(Parcel in) {
		groupId = in.readString();
		groupName = in.readString();
		path = in.readString();
		puid = in.readString();
		description = in.readString();
		isModified = in.readString();
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(groupId);
		out.writeString(groupName);
		out.writeString(path);
		out.writeString(puid);
		out.writeString(description);
		out.writeString(isModified);
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getName() {
		return groupName;
	}

	/**
	 * Writes groupName, so getGroupName and getName both return the new value.
	 */
	public void setName(String name) {
		groupName = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setPuid(String puid) {
		this.puid = puid;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setIsModified(String isModified) {
		this.isModified = isModified;
	}
}
