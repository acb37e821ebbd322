/*
 * Represents one comment on a message and converts it from an XML string and to and from an
 * Android Parcel. parseComments walks the XML with a pull parser: it starts a new MSGComment at
 * each MSGComment start tag, fills its fields from the child tags, and adds it to a Vector at the
 * matching end tag. writeToParcel and the Parcel constructor move nine fields in the same order,
 * but visible is left out, so a rebuilt comment is visible again. Several fields have no setter
 * and are set only by the parser or the parcel.
 */
package com.telvivan.wizlearnapp.Objects;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.StringReader;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class MSGComment implements Parcelable
{
    public static final Creator<MSGComment> CREATOR = new Creator<MSGComment>() {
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
    /**
     * Defaults to true for new, parsed and unparceled comments; only setVisible changes it.
     */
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
     * Returns null if the parser cannot be created or fails before the START_DOCUMENT event is
     * handled. On a later XML or I/O error it returns the comments collected so far, because the
     * exceptions are only printed.
     */
    public static Vector<MSGComment> parseComments(String xml)
    {
        Vector<MSGComment> comments = null;
        try
        {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();

            factory.setNamespaceAware(true);

            XmlPullParser parser = factory.newPullParser();
            MSGComment comment = null;
            parser.setInput(new StringReader(xml));
            int eventType = parser.getEventType();
            // getEventType reads the current event, starting at START_DOCUMENT; next() then
            // advances one event per pass until END_DOCUMENT.
            for (; eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next())
            {
                if (eventType == XmlPullParser.START_DOCUMENT)
                {
                    comments = new Vector<MSGComment>();
                }
                else if (eventType == XmlPullParser.START_TAG)
                {
                    String name = parser.getName();
                    // Field tags must appear inside an MSGComment element, because comment is null
                    // until the first one opens.
                    if (name.equals("MSGComment")) {
                        comment = new MSGComment();
                    }
                    if (name.equals("Id"))
                    {
                        // nextText returns the element's text and leaves the parser on its end
                        // tag, so the loop's next() moves past the field. A non-numeric Id throws
                        // NumberFormatException, which neither catch block handles.
                        comment.setId(Integer.parseInt(parser.nextText()));
                    }
                    else if (name.equals("MsgId"))
                    {
                        comment.msgId = parser.nextText();
                    }
                    else if (name.equals("Comments"))
                    {
                        comment.setComments(parser.nextText());
                    }
                    else if (name.equals("UserRole"))
                    {
                        // UserRole is parsed as an int the same way as Id.
                        comment.userRole = Integer.parseInt(parser.nextText());
                    }
                    else if (name.equals("CreatedDT"))
                    {
                        comment.setCreatedTime(parser.nextText());
                    }
                    else if (name.equals("CreatedBy_UserName"))
                    {
                        comment.setCreatedByUserName(parser.nextText());
                    }
                    else if (name.equals("Child_UserName"))
                    {
                        comment.childUserName = parser.nextText();
                    }
                    else if (name.equals("Parent_UserName"))
                    {
                        comment.parentUserName = parser.nextText();
                    }
                    else if (name.equals("Avatar64"))
                    {
                        comment.avatar64 = parser.nextText();
                    }
                }
                else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("MSGComment"))
                {
                    // Adding at the end tag stores each comment once, after all its child fields
                    // have been read; for example, two MSGComment elements give a Vector of size
                    // 2.
                    comments.add(comment);
                }
            }
        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return comments;
    }

    public void setComments(String comments)
    {
        this.comments = comments;
    }

    public void setCreatedTime(String createdTime)
    {
        this.createdTime = createdTime;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    /**
     * Must match the Parcel constructor's read order field for field: id and userRole as ints, the
     * other seven as strings.
     */
    public void writeToParcel(Parcel paramParcel, int paramInt)
    {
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
