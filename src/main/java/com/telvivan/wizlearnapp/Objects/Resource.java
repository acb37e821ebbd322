/*
 * Holds one lesson resource as plain fields and lets Android carry it between screens as a
 * Parcelable. writeToParcel writes the fields in a fixed order, and the Parcel constructor,
 * reached through CREATOR, reads them back in that same order. The four booleans travel together
 * as one array. The alias getters return the same fields as the plain getters, so both names
 * always agree.
 */
package com.telvivan.wizlearnapp.Objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A resource of a lesson. Its type id and type name (ResourceTypeName, such as "web" or "quiz") pick the icon and what
 * a tap opens; status and availability come from the user's statuses (availability is "true" when the resource may
 * be opened, else the text to show). The screens call its id the resource id, its description the summary, its
 * learning object (the homework of an upload task) the homework id and its download flag downloadable.
 */
public class Resource implements Parcelable {

	/**
	 * Android's Parcel and Intent extras use CREATOR to rebuild a Resource; newArray only sizes an
	 * array, whose slots start as null.
	 */
	public static final Creator<Resource> CREATOR = new Creator<Resource>() {
		public Resource createFromParcel(Parcel in) {
			return new Resource(in);
		}

		public Resource[] newArray(int size) {
			return new Resource[size];
		}
	};

	private String id;
	private String lessonId;
	private String title;
	private String description;
	private String resourceTypeId;
	private String url;
	private String learnObjectRefId;
	private String type;
	private boolean download;
	private boolean encrypted;
	private boolean downloading;
	private boolean downloaded;
	private int sortOrder;
	private String filePath;
	private String status;
	private String availability;

	/**
	 * Left empty, every String stays null, every flag false and sortOrder 0 until the setters fill
	 * them.
	 */
	public Resource() {
	}

	/**
	 * Reads must follow writeToParcel's order exactly; a field added on one side only shifts every
	 * later value, for example reading a string where an int was written.
	 */
	Resource(Parcel in) {
		id = in.readString();
		lessonId = in.readString();
		title = in.readString();
		description = in.readString();
		resourceTypeId = in.readString();
		url = in.readString();
		learnObjectRefId = in.readString();
		type = in.readString();
		// The array must be four long, the length writeToParcel writes, or readBooleanArray
		// rejects it; the indexes are download, encrypted, downloading and downloaded, in that
		// order.
		boolean[] flags = new boolean[4];
		in.readBooleanArray(flags);
		download = flags[0];
		encrypted = flags[1];
		downloading = flags[2];
		downloaded = flags[3];
		// sortOrder is the only int field and sits between the flag array and filePath on both
		// sides.
		sortOrder = in.readInt();
		filePath = in.readString();
		status = in.readString();
		availability = in.readString();
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * The download state and filePath are written too, so a copy rebuilt on another screen still
	 * knows whether the file is downloading or downloaded.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(id);
		out.writeString(lessonId);
		out.writeString(title);
		out.writeString(description);
		out.writeString(resourceTypeId);
		out.writeString(url);
		out.writeString(learnObjectRefId);
		out.writeString(type);
		out.writeBooleanArray(new boolean[] { download, encrypted, downloading, downloaded });
		out.writeInt(sortOrder);
		out.writeString(filePath);
		out.writeString(status);
		out.writeString(availability);
	}

	public String getId() {
		return id;
	}

	public String getResourceId() {
		return getId();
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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public String getSummary() {
		return getDescription();
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getResourceTypeId() {
		return resourceTypeId;
	}

	public String getTypeId() {
		return getResourceTypeId();
	}

	public void setResourceTypeId(String resourceTypeId) {
		this.resourceTypeId = resourceTypeId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLearnObjectRefId() {
		return learnObjectRefId;
	}

	public String getHomeworkId() {
		return getLearnObjectRefId();
	}

	public void setLearnObjectRefId(String learnObjectRefId) {
		this.learnObjectRefId = learnObjectRefId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Returns the download flag that isDownloadable also reads; setDownload changes both.
	 */
	public boolean isDownload() {
		return download;
	}

	public boolean isDownloadable() {
		return isDownload();
	}

	public void setDownload(boolean download) {
		this.download = download;
	}

	public void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
	}

	public boolean isDownloading() {
		return downloading;
	}

	public void setDownloading(boolean downloading) {
		this.downloading = downloading;
	}

	public boolean isDownloaded() {
		return downloaded;
	}

	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getAvailability() {
		return availability;
	}

	public void setAvailability(String availability) {
		this.availability = availability;
	}
}
