/*
 * Holds one student's discipline summary as set field by field, and carries it between Android
 * components as a Parcelable. The getters hand the stored totals back unchanged. getPoints gives
 * the total as text, and getImageUrl turns the stored avatar path into a full address on the
 * portal through UrlBuilder.getBaseUrl.
 */
package com.telvivan.wizlearnapp.Objects;

import android.os.Parcel;
import android.os.Parcelable;

import com.telvivan.wizlearnapp.util.UrlBuilder;

/**
 * One student's discipline summary in a class: merit and demerit points and cases, and the total from the base
 * points. It travels to the record screen as the extra "student".
 */
public class ReportItem implements Parcelable {

	/**
	 * Lets Android rebuild summaries, singly or in arrays, from a parcel.
	 */
	public static final Creator<ReportItem> CREATOR = new Creator<ReportItem>() {
		public ReportItem createFromParcel(Parcel in) {
			return new ReportItem(in);
		}

		public ReportItem[] newArray(int size) {
			return new ReportItem[size];
		}
	};

	private String userName;
	private String puid;
	private int totalMerit;
	private int totalDemerit;
	private int totalPoint;
	private String studentPuid;
	private int basePoint;
	private int meritCase;
	private int demeritCase;
	private String meritType;
	private String demeritType;
	private String avatarPath64;

	public ReportItem() {
	}

	/**
	 * Reads the twelve fields in the order writeToParcel writes them, so a new field must be added
	 * at the same place on both sides.
	 */
	ReportItem(Parcel in) {
		userName = in.readString();
		puid = in.readString();
		totalMerit = in.readInt();
		totalDemerit = in.readInt();
		totalPoint = in.readInt();
		studentPuid = in.readString();
		basePoint = in.readInt();
		meritCase = in.readInt();
		demeritCase = in.readInt();
		meritType = in.readString();
		demeritType = in.readString();
		avatarPath64 = in.readString();
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(userName);
		out.writeString(puid);
		out.writeInt(totalMerit);
		out.writeInt(totalDemerit);
		out.writeInt(totalPoint);
		out.writeString(studentPuid);
		out.writeInt(basePoint);
		out.writeInt(meritCase);
		out.writeInt(demeritCase);
		out.writeString(meritType);
		out.writeString(demeritType);
		out.writeString(avatarPath64);
	}

	public String getName() {
		return userName;
	}

	public int getMerit() {
		return totalMerit;
	}

	public int getDemerit() {
		return totalDemerit;
	}

	/**
	 * Returns totalPoint as it was set. Nothing here derives it from basePoint, totalMerit and
	 * totalDemerit, so whoever fills the item must set it.
	 */
	public int getTotal() {
		return totalPoint;
	}

	/** The total as text. */
	public String getPoints() {
		// A total of 85 gives "85", and an unset total gives "0".
		return String.valueOf(totalPoint);
	}

	/**
	 * Returns studentPuid, which is set apart from puid.
	 */
	public String getStudentId() {
		return studentPuid;
	}

	/** The picture's address on the portal; the avatar path is relative to it. Null when there is none. */
	public String getImageUrl() {
		// A null or empty path gives null. Otherwise the base address, a slash and the path are
		// joined, so the path img/a.png gives <base>/img/a.png.
		return avatarPath64 == null || avatarPath64.length() == 0 ? null : UrlBuilder.getBaseUrl() + "/" + avatarPath64;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPuid(String puid) {
		this.puid = puid;
	}

	public void setTotalMerit(int totalMerit) {
		this.totalMerit = totalMerit;
	}

	public void setTotalDemerit(int totalDemerit) {
		this.totalDemerit = totalDemerit;
	}

	public void setTotalPoint(int totalPoint) {
		this.totalPoint = totalPoint;
	}

	public void setStudentPuid(String studentPuid) {
		this.studentPuid = studentPuid;
	}

	public void setBasePoint(int basePoint) {
		this.basePoint = basePoint;
	}

	public void setMeritCase(int meritCase) {
		this.meritCase = meritCase;
	}

	public void setDemeritCase(int demeritCase) {
		this.demeritCase = demeritCase;
	}

	public void setMeritType(String meritType) {
		this.meritType = meritType;
	}

	public void setDemeritType(String demeritType) {
		this.demeritType = demeritType;
	}

	public void setAvatarPath64(String avatarPath64) {
		this.avatarPath64 = avatarPath64;
	}
}
