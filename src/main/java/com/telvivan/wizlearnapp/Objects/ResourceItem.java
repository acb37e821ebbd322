/*
 * Holds one course section resource as plain fields and lets Android carry it between screens as a
 * Parcelable. writeToParcel writes nine strings, then the six flags as one boolean array, then two
 * more strings, and the Parcel constructor reads them back in that order. Several getters and
 * setters are aliases over a single field, so the names the screens use and the plain names always
 * see the same value.
 */
package com.telvivan.wizlearnapp.Objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A resource of a course section. Its type id picks the icon and what a tap opens; status and prerequisite status
 * come from the user's statuses (the prerequisite status is "true" when the resource may be opened, else the text to
 * show). The screens call its id the resource id, its type the type id and its prerequisite status the access status.
 */
public class ResourceItem implements Parcelable {

	/**
	 * Android's Parcel and Intent extras use CREATOR to rebuild a ResourceItem; newArray only
	 * sizes an array of nulls.
	 */
	public static final Creator<ResourceItem> CREATOR = new Creator<ResourceItem>() {
		public ResourceItem createFromParcel(Parcel in) {
			return new ResourceItem(in);
		}

		public ResourceItem[] newArray(int size) {
			return new ResourceItem[size];
		}
	};

	private String id;
	private String sectionId;
	private String title;
	private String description;
	private String url;
	private String ownType;
	private String resourceRefTypeId;
	private String resType;
	private String resTypeName;
	private boolean refLearnObject;
	private boolean hidden;
	private boolean downloadedFile;
	private boolean downloadable;
	private boolean downloading;
	private boolean encrypted;
	private String status;
	private String prerequisiteStatus;

	/**
	 * Left empty, every String stays null and every flag false until the setters fill them.
	 */
	public ResourceItem() {
	}

	/**
	 * Must mirror writeToParcel field by field; a field read out of turn takes the value of its
	 * neighbour rather than failing.
	 */
	ResourceItem(Parcel in) {
		id = in.readString();
		sectionId = in.readString();
		title = in.readString();
		description = in.readString();
		url = in.readString();
		ownType = in.readString();
		resourceRefTypeId = in.readString();
		resType = in.readString();
		resTypeName = in.readString();
		// Six long to match the array written; the indexes are refLearnObject, hidden,
		// downloadedFile, downloadable, downloading and encrypted.
		boolean[] flags = new boolean[6];
		in.readBooleanArray(flags);
		refLearnObject = flags[0];
		hidden = flags[1];
		downloadedFile = flags[2];
		downloadable = flags[3];
		downloading = flags[4];
		encrypted = flags[5];
		status = in.readString();
		prerequisiteStatus = in.readString();
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * status and prerequisiteStatus come after the flag array here and in the reading constructor.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(id);
		out.writeString(sectionId);
		out.writeString(title);
		out.writeString(description);
		out.writeString(url);
		out.writeString(ownType);
		out.writeString(resourceRefTypeId);
		out.writeString(resType);
		out.writeString(resTypeName);
		out.writeBooleanArray(new boolean[] { refLearnObject, hidden, downloadedFile, downloadable, downloading, encrypted });
		out.writeString(status);
		out.writeString(prerequisiteStatus);
	}

	public String getId() {
		return id;
	}

	public String getResourceId() {
		return getId();
	}

	/** The document viewer finds a course's document by the resource id, as a lesson's viewer does. */
	public String getFlashdocName() {
		return getId();
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSectionId() {
		return sectionId;
	}

	public void setSectionId(String sectionId) {
		this.sectionId = sectionId;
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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getOwnType() {
		return ownType;
	}

	public void setOwnType(String ownType) {
		this.ownType = ownType;
	}

	public String getResourceRefTypeId() {
		return resourceRefTypeId;
	}

	public void setResourceRefTypeId(String resourceRefTypeId) {
		this.resourceRefTypeId = resourceRefTypeId;
	}

	public String getResType() {
		return resType;
	}

	/**
	 * The type id is resType, not resourceRefTypeId; the two are separate fields and may hold
	 * different values.
	 */
	public String getTypeId() {
		return getResType();
	}

	public void setResType(String resType) {
		this.resType = resType;
	}

	public String getResTypeName() {
		return resTypeName;
	}

	/**
	 * Returns resTypeName under the name the screens use; setResTypeName changes it.
	 */
	public String getTypeName() {
		return getResTypeName();
	}

	public void setResTypeName(String resTypeName) {
		this.resTypeName = resTypeName;
	}

	public boolean isRefLearnObject() {
		return refLearnObject;
	}

	public void setRefLearnObject(boolean refLearnObject) {
		this.refLearnObject = refLearnObject;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isDownloadedFile() {
		return downloadedFile;
	}

	/**
	 * isDownloaded and setDownloaded act on the same downloadedFile field as isDownloadedFile and
	 * setDownloadedFile, so a change through one pair shows through the other.
	 */
	public boolean isDownloaded() {
		return isDownloadedFile();
	}

	public void setDownloadedFile(boolean downloadedFile) {
		this.downloadedFile = downloadedFile;
	}

	public void setDownloaded(boolean downloaded) {
		setDownloadedFile(downloaded);
	}

	/** True for a file of a type that the app downloads and opens itself. */
	public boolean isDownloadable() {
		return downloadable;
	}

	public void setDownloadable(boolean downloadable) {
		this.downloadable = downloadable;
	}

	public boolean isDownloading() {
		return downloading;
	}

	public void setDownloading(boolean downloading) {
		this.downloading = downloading;
	}

	public boolean isEncrypted() {
		return encrypted;
	}

	public void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Reads prerequisiteStatus; its only setter is setPrerequisiteStatus.
	 */
	public String getAccessStatus() {
		return prerequisiteStatus;
	}

	public void setPrerequisiteStatus(String prerequisiteStatus) {
		this.prerequisiteStatus = prerequisiteStatus;
	}
}
