/*
 * Describes one message attachment (IDs, file name, type and download link) plus three local
 * status flags, and can be written to and read from an Android Parcel. The six string fields and
 * isDownLoaded travel through the parcel in a fixed order. isCompleted and isDownLoading are not
 * written, so a rebuilt copy has both set to false. getUrl and setUrl map onto the DownloadLink
 * field, and the other accessors mirror their field names.
 */
package com.telvivan.wizlearnapp.Objects;

import android.os.Parcel;
import android.os.Parcelable;

import com.telvivan.wizlearnapp.util.NotParsed;

public class MSGAttachmentMobile implements Parcelable
{

    public static final Creator<MSGAttachmentMobile> CREATOR = new Creator() {
        public MSGAttachmentMobile createFromParcel(Parcel paramParcel)
        {
            return new MSGAttachmentMobile(paramParcel);
        }

        public MSGAttachmentMobile[] newArray(int paramInt)
        {
            return new MSGAttachmentMobile[paramInt];
        }
    };
    public String AttachType;
    public String DownloadLink;
    public String FileId;
    public String FileName;
    public String Id;
    public String MsgId;

    /**
     * The three status flags start false and change only through their setters or, for
     * isDownLoaded, the parcel constructor.
     */
    @NotParsed
    private boolean isCompleted = false;
    @NotParsed
    private boolean isDownLoaded = false;
    @NotParsed
    private boolean isDownLoading = false;

    public MSGAttachmentMobile()
    {
    }

    public MSGAttachmentMobile(Parcel paramParcel)
    {
        Id = paramParcel.readString();
        MsgId = paramParcel.readString();
        FileId = paramParcel.readString();
        FileName = paramParcel.readString();
        AttachType = paramParcel.readString();
        DownloadLink = paramParcel.readString();
        // Reads the byte that writeToParcel writes last; only the value 1 gives true.
        isDownLoaded = paramParcel.readByte() == 1;
    }


    public String getAttachType()
    {
        return AttachType;
    }

    public String getFileId()
    {
        return FileId;
    }

    public String getFileName()
    {
        return FileName;
    }

    public String getId()
    {
        return Id;
    }

    public String getMsgId()
    {
        return MsgId;
    }

    /**
     * Returns DownloadLink, since the class has no field named Url.
     */
    public String getUrl()
    {
        return DownloadLink;
    }

    public boolean isCompleted()
    {
        return isCompleted;
    }

    public boolean isDownLoaded()
    {
        return isDownLoaded;
    }

    public boolean isDownLoading()
    {
        return isDownLoading;
    }

    public void setAttachType(String paramString)
    {
        AttachType = paramString;
    }

    public void setCompleted(boolean paramBoolean)
    {
        isCompleted = paramBoolean;
    }

    public void setDownLoaded(boolean paramBoolean)
    {
        isDownLoaded = paramBoolean;
    }

    public void setDownLoading(boolean paramBoolean)
    {
        isDownLoading = paramBoolean;
    }

    public void setFileId(String paramString)
    {
        FileId = paramString;
    }

    public void setFileName(String paramString)
    {
        FileName = paramString;
    }

    public void setId(String paramString)
    {
        Id = paramString;
    }

    public void setMsgId(String paramString)
    {
        MsgId = paramString;
    }

    public void setUrl(String paramString)
    {
        DownloadLink = paramString;
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    public int describeContents()
    {
        return 0;
    }

    /**
     * The write order is Id, MsgId, FileId, FileName, AttachType, DownloadLink, then the
     * isDownLoaded byte (1 for true, 0 for false). It must match the constructor's reads one for
     * one.
     */
    public void writeToParcel(Parcel paramParcel, int paramInt)
    {
        paramParcel.writeString(Id);
        paramParcel.writeString(MsgId);
        paramParcel.writeString(FileId);
        paramParcel.writeString(FileName);
        paramParcel.writeString(AttachType);
        paramParcel.writeString(DownloadLink);
        paramParcel.writeByte((byte) (isDownLoaded ? 1 : 0));
    }

}
