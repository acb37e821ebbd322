/*
 * Holds one user's contact profile (name, group, department, photo path, phone numbers, email and
 * designation) and can be passed between Android components as a Parcel. ContactListCallback fills
 * a list of these from XML and saves each one through the activity. Several accessors use
 * different names from the fields they touch; for example, getMobile reads MobileNo and
 * getPosition reads Designation.
 */
package com.telvivan.wizlearnapp.Objects;

import android.os.Parcel;
import android.os.Parcelable;

public class PPUserProfile implements Parcelable
{

    /**
     * Android rebuilds profiles and profile arrays through this CREATOR, which delegates to the
     * Parcel constructor.
     */
    public static final Creator<PPUserProfile> CREATOR = new Creator<PPUserProfile>() {
        public PPUserProfile createFromParcel(Parcel paramParcel)
        {
            return new PPUserProfile(paramParcel);
        }

        public PPUserProfile[] newArray(int paramInt)
        {
            return new PPUserProfile[paramInt];
        }
    };
    public String DepartmentPUID;
    public String Designation;
    public String Email;
    public String GroupName;
    public String MobileNo;
    public String OfficeExtNo;
    public String PhotoFilePath;
    public String Telephone;
    public String UserName;

    public PPUserProfile()
    {
    }

    /**
     * Reads the nine strings in writeToParcel's order, from UserName first to Designation last.
     */
    public PPUserProfile(Parcel paramParcel)
    {
        UserName = paramParcel.readString();
        GroupName = paramParcel.readString();
        Email = paramParcel.readString();
        Telephone = paramParcel.readString();
        DepartmentPUID = paramParcel.readString();
        PhotoFilePath = paramParcel.readString();
        MobileNo = paramParcel.readString();
        OfficeExtNo = paramParcel.readString();
        Designation = paramParcel.readString();
    }

    /**
     * 0 means the parcelled data holds no file descriptors.
     */
    public int describeContents()
    {
        return 0;
    }

    /**
     * Maps to DepartmentPUID, the same field that setDepartmentId writes.
     */
    public String getDepartmentId()
    {
        return DepartmentPUID;
    }

    public String getEmail()
    {
        return Email;
    }

    public String getGroupName()
    {
        return GroupName;
    }

    public String getMobile()
    {
        return MobileNo;
    }

    public String getOffice()
    {
        return OfficeExtNo;
    }

    /**
     * Returns PhotoFilePath exactly as stored, with no URL building.
     */
    public String getPhotoUrl()
    {
        return PhotoFilePath;
    }

    public String getPosition()
    {
        return Designation;
    }

    public String getTelephone()
    {
        return Telephone;
    }

    public String getUserName()
    {
        return UserName;
    }

    public void setDepartmentId(String departmentId)
    {
        DepartmentPUID = departmentId;
    }

    public void setEmail(String email)
    {
        Email = email;
    }

    public void setGroupName(String groupName)
    {
        GroupName = groupName;
    }

    public void setMobile(String mobile)
    {
        MobileNo = mobile;
    }

    public void setOffice(String office)
    {
        OfficeExtNo = office;
    }

    public void setPhotoUrl(String photoUrl)
    {
        PhotoFilePath = photoUrl;
    }

    public void setPosition(String position)
    {
        Designation = position;
    }

    public void setTelephone(String telephone)
    {
        Telephone = telephone;
    }

    public void setUserName(String userName)
    {
        UserName = userName;
    }

    /**
     * Each field takes one writeString call, null included. Reordering here without changing the
     * constructor would, for example, put the GroupName string into UserName.
     */
    public void writeToParcel(Parcel paramParcel, int paramInt)
    {
        paramParcel.writeString(UserName);
        paramParcel.writeString(GroupName);
        paramParcel.writeString(Email);
        paramParcel.writeString(Telephone);
        paramParcel.writeString(DepartmentPUID);
        paramParcel.writeString(PhotoFilePath);
        paramParcel.writeString(MobileNo);
        paramParcel.writeString(OfficeExtNo);
        paramParcel.writeString(Designation);
    }
}
