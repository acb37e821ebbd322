package com.telvivan.wizlearnapp.Objects;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.StringReader;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * visible is not written to the Parcel, so an unparceled comment is always visible again.
 */
public class MSGComment implements Parcelable
{
    public static final Creator<MSGComment> CREATOR = new Creator() {
        public MSGComment createFromParcel(Parcel paramParcel)
        {
            return new MSGComment(paramParcel);
        }

        public MSGComment[] newArray(int paramInt)
        {
            return new MSGComment[paramInt];
        }
    };
    private String avatar64;
    private String childUserName;
    private String comments;
    private String createdByUserName;
    private String createdTime;
    private int id;
    private String msgId;
    private String parentUserName;
    private int userRole;
    private boolean visible = true;

    public MSGComment()
    {
    }

    public MSGComment(Parcel paramParcel)
    {
        id = paramParcel.readInt();
        msgId = paramParcel.readString();
        comments = paramParcel.readString();
        createdTime = paramParcel.readString();
        userRole = paramParcel.readInt();
        createdByUserName = paramParcel.readString();
        childUserName = paramParcel.readString();
        parentUserName = paramParcel.readString();
        avatar64 = paramParcel.readString();
    }

    public int describeContents()
    {
        return 0;
    }

    public String getCreatedByUserName()
    {
        return createdByUserName;
    }

    public String getChildUserName()
    {
        return childUserName;
    }

    public String getComments()
    {
        return comments;
    }

    public String getCreatedTime()
    {
        return createdTime;
    }

    public int getId()
    {
        return id;
    }

    public boolean isVisible()
    {
        return visible;
    }

    /**
     * Builds one MSGComment per MSGComment element. Returns null if the parser fails before the
     * document starts, and the comments collected so far if it fails later. Parser and IO errors
     * are printed, not thrown.
     */
    public static Vector<MSGComment> parseComments(String paramString)
    {
        Vector<MSGComment> localVector = null;
        try
        {
            XmlPullParserFactory localXmlPullParserFactory = XmlPullParserFactory.newInstance();

            // With namespace awareness, getName() returns local names, so prefixed tags still
            // match.
            localXmlPullParserFactory.setNamespaceAware(true);
            XmlPullParserFactory xmlPullParserFactory = localXmlPullParserFactory;

            XmlPullParser localXmlPullParser = xmlPullParserFactory.newPullParser();
            MSGComment localMSGComment = null;
            XmlPullParser xmlPullParser = localXmlPullParser;
            xmlPullParser.setInput(new StringReader(paramString));
            XmlPullParser parser = xmlPullParser;
            int i = parser.getEventType();
            // Event types: 0 = START_DOCUMENT, 1 = END_DOCUMENT, 2 = START_TAG, 3 = END_TAG
            for (; i != 1; i = parser.next())
            {
                if (i == 0)
                {
                    // The list exists from START_DOCUMENT on, so a document with no comments
                    // yields an empty list.
                    localVector = new Vector<MSGComment>();
                }
                else if (i == 2)
                {
                    String str = parser.getName();
                    if (str.equals("MSGComment")) {
                        localMSGComment = new MSGComment();
                    }
                    // Field tags must sit inside an MSGComment element, whose start tag creates
                    // the object they fill.
                    if (str.equals("Id"))
                    {
                        // A non-numeric Id or UserRole throws NumberFormatException, which the
                        // catches below do not handle.
                        localMSGComment.setId(Integer.parseInt(parser.nextText()));
                    }
                    else if (str.equals("MsgId"))
                    {
                        localMSGComment.msgId = parser.nextText();
                    }
                    else if (str.equals("Comments"))
                    {
                        localMSGComment.setComments(parser.nextText());
                    }
                    else if (str.equals("UserRole"))
                    {
                        localMSGComment.userRole = Integer.parseInt(parser.nextText());
                    }
                    else if (str.equals("CreatedDT"))
                    {
                        localMSGComment.setCreatedTime(parser.nextText());
                    }
                    else if (str.equals("CreatedBy_UserName"))
                    {
                        localMSGComment.setCreatedByUserName(parser.nextText());
                    }
                    else if (str.equals("Child_UserName"))
                    {
                        localMSGComment.childUserName = parser.nextText();
                    }
                    else if (str.equals("Parent_UserName"))
                    {
                        localMSGComment.parentUserName = parser.nextText();
                    }
                    else if (str.equals("Avatar64"))
                    {
                        // Tags not listed here are skipped.
                        localMSGComment.avatar64 = parser.nextText();
                    }
                }
                else if (i == 3 && parser.getName().equals("MSGComment"))
                {
                    // A comment is added only on its end tag, so an element cut off before it ends
                    // is dropped.
                    localVector.add(localMSGComment);
                }
            }
        }
        catch (XmlPullParserException localXmlPullParserException1)
        {
            localXmlPullParserException1.printStackTrace();
        }
        catch (IOException localIOException1)
        {
            localIOException1.printStackTrace();
        }
        return localVector;
    }

    public void setComments(String paramString)
    {
        this.comments = paramString;
    }

    public void setCreatedTime(String paramString)
    {
        this.createdTime = paramString;
    }

    public void setId(int paramInt)
    {
        this.id = paramInt;
    }

    public void setVisible(boolean paramBoolean)
    {
        this.visible = paramBoolean;
    }

    public void writeToParcel(Parcel paramParcel, int paramInt)
    {
        // id and userRole are written as ints; the order must match the Parcel constructor.
        paramParcel.writeInt(id);
        paramParcel.writeString(msgId);
        paramParcel.writeString(comments);
        paramParcel.writeString(createdTime);
        paramParcel.writeInt(userRole);
        paramParcel.writeString(createdByUserName);
        paramParcel.writeString(childUserName);
        paramParcel.writeString(parentUserName);
        paramParcel.writeString(avatar64);
    }

    public void setCreatedByUserName(String createdByUserName) {
        this.createdByUserName = createdByUserName;
    }
}
