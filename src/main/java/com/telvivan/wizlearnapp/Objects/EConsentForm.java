package com.telvivan.wizlearnapp.Objects;

/**
 * An eConsent form put to a parent: its id and title, its dates and message, and who created it (name and picture path).
 */
public class EConsentForm {

	private String id;
	private String title;
	private String createDate;
	private String createOn;
	private String endDate;
	private String message;
	private String creatorPuid;
	private String creatorName;
	private String creatorAvatar;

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

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public void setCreateOn(String createOn) {
		this.createOn = createOn;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setCreatorPuid(String creatorPuid) {
		this.creatorPuid = creatorPuid;
	}

	/** The creator's name. */
	public String getAuthorName() {
		return creatorName;
	}

	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	}

	/** The creator's picture, a path below the portal's address. */
	public String getPhotoPath() {
		return creatorAvatar;
	}

	public void setCreatorAvatar(String creatorAvatar) {
		this.creatorAvatar = creatorAvatar;
	}
}
