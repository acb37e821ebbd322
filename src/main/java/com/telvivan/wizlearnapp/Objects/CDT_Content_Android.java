/*
 * Describes one content item (ID, lesson, title, type, URL, sort value, two flags and completion
 * status) and lets it travel inside Android Parcels. writeToParcel writes the ten fields in a
 * fixed order, and the Parcel constructor reads them back in that same order. The content
 * callbacks fill lists of it from XML through XmlParser.parseXmlList, and the accessors read and
 * write the public fields directly with no checks.
 */
package com.telvivan.wizlearnapp.Objects;

import android.os.Parcel;
import android.os.Parcelable;

public class CDT_Content_Android implements Parcelable
{

    /**
     * CREATOR is the static factory Android looks up to rebuild instances and arrays from a
     * Parcel, so it must stay public static final and keep the name CREATOR.
     */
    public static final Creator<CDT_Content_Android> CREATOR = new Creator<CDT_Content_Android>() {
        public CDT_Content_Android createFromParcel(Parcel paramParcel)
        {
            return new CDT_Content_Android(paramParcel);
        }

        public CDT_Content_Android[] newArray(int paramInt)
        {
            return new CDT_Content_Android[paramInt];
        }
    };
    public String CompletionStatus;
    public String ID;
    public boolean IsDisabled;
    public boolean IsViewed;
    public String LessonID;
    public String Param;
    public String SortValue;
    public String Title;
    public String Type;
    public String Url;

    /**
     * Leaves every field at its default: null strings and false flags.
     */
    public CDT_Content_Android()
    {
    }

    public CDT_Content_Android(Parcel paramParcel)
    {
        ID = paramParcel.readString();
        LessonID = paramParcel.readString();
        Title = paramParcel.readString();
        Type = paramParcel.readString();
        SortValue = paramParcel.readString();
        // Booleans travel as one byte, and any byte other than 1 reads back as false; true is
        // written as 1, so it returns as true.
        IsDisabled = paramParcel.readByte() == 1;
        Param = paramParcel.readString();
        IsViewed = paramParcel.readByte() == 1;
        Url = paramParcel.readString();
        CompletionStatus = paramParcel.readString();
    }

    /**
     * Returning 0 reports that the parcelled data holds no file descriptors.
     */
    public int describeContents()
    {
        return 0;
    }

    public String getCompletionStatus()
    {
        return CompletionStatus;
    }

    public String getID()
    {
        return ID;
    }

    public String getLessonID()
    {
        return LessonID;
    }

    public String getParam()
    {
        return Param;
    }

    public String getSortValue()
    {
        return SortValue;
    }

    public String getTitle()
    {
        return Title;
    }

    public String getType()
    {
        return Type;
    }

    public String getUrl()
    {
        return Url;
    }

    public boolean isIsDisabled()
    {
        return IsDisabled;
    }

    public boolean isIsViewed()
    {
        return IsViewed;
    }

    public void setCompletionStatus(String paramString)
    {
        CompletionStatus = paramString;
    }

    public void setID(String paramString)
    {
        ID = paramString;
    }

    public void setIsDisabled(boolean paramBoolean)
    {
        IsDisabled = paramBoolean;
    }

    public void setIsViewed(boolean paramBoolean)
    {
        IsViewed = paramBoolean;
    }

    public void setLessonID(String paramString)
    {
        LessonID = paramString;
    }

    public void setParam(String paramString)
    {
        Param = paramString;
    }

    public void setSortValue(String paramString)
    {
        SortValue = paramString;
    }

    public void setTitle(String paramString)
    {
        Title = paramString;
    }

    public void setType(String paramString)
    {
        Type = paramString;
    }

    public void setUrl(String paramString)
    {
        Url = paramString;
    }

    /**
     * The order here must match the Parcel constructor exactly: for example, SortValue is fifth
     * and the IsDisabled byte sixth. Moving one write without the matching read shifts every later
     * field.
     */
    public void writeToParcel(Parcel paramParcel, int paramInt)
    {
        paramParcel.writeString(ID);
        paramParcel.writeString(LessonID);
        paramParcel.writeString(Title);
        paramParcel.writeString(Type);
        paramParcel.writeString(SortValue);
        paramParcel.writeByte((byte) (IsDisabled ? 1 : 0));
        paramParcel.writeString(Param);
        paramParcel.writeByte((byte) (IsViewed ? 1 : 0));
        paramParcel.writeString(Url);
        paramParcel.writeString(CompletionStatus);
    }
}
