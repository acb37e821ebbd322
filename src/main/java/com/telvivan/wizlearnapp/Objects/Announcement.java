package com.telvivan.wizlearnapp.Objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One announcement of the school, as the announcement list and push messages give it. The screens read the author's
 * photo path as getAuthorPhoto or getAuthorImage, and whether comments are on as isCommentEnabled, hasComment or
 * hasChatImage.
 */
public class Announcement implements Parcelable {

	public static final Creator<Announcement> CREATOR = new Creator<Announcement>() {
		@Override
		public Announcement createFromParcel(Parcel in) {
			return new Announcement(in);
		}

		@Override
		public Announcement[] newArray(int size) {
			return new Announcement[size];
		}
	};

	private int id;
	private String title;
	private String content;
	private String authorName;
	private String authorPhoto;
	private String createdOn;
	private String publishType;
	private boolean read;
	private boolean commentEnabled;
	private boolean subscribed;
	private int attachmentCount;

	public Announcement() {
	}

	private Announcement(Parcel in) {
		id = in.readInt();
		title = in.readString();
		content = in.readString();
		authorName = in.readString();
		authorPhoto = in.readString();
		createdOn = in.readString();
		publishType = in.readString();
		read = in.readByte() == 1;
		commentEnabled = in.readByte() == 1;
		subscribed = in.readByte() == 1;
		attachmentCount = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(id);
		out.writeString(title);
		out.writeString(content);
		out.writeString(authorName);
		out.writeString(authorPhoto);
		out.writeString(createdOn);
		out.writeString(publishType);
		out.writeByte((byte) (read ? 1 : 0));
		out.writeByte((byte) (commentEnabled ? 1 : 0));
		out.writeByte((byte) (subscribed ? 1 : 0));
		out.writeInt(attachmentCount);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/** The server's reply to a subscription request, already unwrapped: "true" when the user is now subscribed. */
	public static boolean parseSubscribed(String decodedBody) {
		return decodedBody != null && Boolean.parseBoolean(decodedBody.trim());
	}

	public int getId() {
		return id;
	}

	/** The id as a push message gives it, in text. */
	public void setId(String id) {
		this.id = Integer.parseInt(id.trim());
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getAuthorName() {
		return authorName;
	}

	public String getAuthorPhoto() {
		return authorPhoto;
	}

	public String getAuthorImage() {
		return authorPhoto;
	}

	/** The date text, which AppUtils.parseDate reads. */
	public String getCreatedOn() {
		return createdOn;
	}

	/** "own", "parents" or "author". */
	public String getPublishType() {
		return publishType;
	}

	public boolean isRead() {
		return read;
	}

	public int getAttachmentCount() {
		return attachmentCount;
	}

	public void setAttachmentCount(int attachmentCount) {
		this.attachmentCount = attachmentCount;
	}

	public boolean isCommentEnabled() {
		return commentEnabled;
	}

	public boolean hasComment() {
		return commentEnabled;
	}

	public boolean hasChatImage() {
		return commentEnabled;
	}

	public void setCommentEnabled(boolean commentEnabled) {
		this.commentEnabled = commentEnabled;
	}

	public boolean isSubscribed() {
		return subscribed;
	}

	public void setSubscribed(boolean subscribed) {
		this.subscribed = subscribed;
	}

	// Set from the announcement lists (UrlBuilder.parseMessageList)

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public void setAuthorPhoto(String authorPhoto) {
		this.authorPhoto = authorPhoto;
	}

	public void setCreatedOn(String createdOn) {
		this.createdOn = createdOn;
	}

	public void setPublishType(String publishType) {
		this.publishType = publishType;
	}

	public void setRead(boolean read) {
		this.read = read;
	}
}
