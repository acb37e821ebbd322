package com.telvivan.wizlearnapp.Objects;

import com.telvivan.wizlearnapp.util.NotParsed;

/**
 * Accessor names differ from field names: the count reads BlogPost_Count, the created time reads
 * BlogCreateDate, and the permission reads BlogPermission_Permission.
 */
public class Blogs
{
    public int BlogPermission_Permission;
    public int BlogPost_Count;
    public String BlogOwner_UserName;
    public String CreatorAvatar;

    public String BlogOwner;
    public String BlogTitle;
    public String BlogCreateDate;

    public  int BlogID;
    public int BlogType;
    public boolean IsParent;
    @NotParsed
    private boolean isMe;

    public int getBlogCount()
    {
        return this.BlogPost_Count;
    }

    public int getBlogID()
    {
        return this.BlogID;
    }

    public String getCreatedTime()
    {
        return this.BlogCreateDate;
    }

    public String getCreatorAvatar()
    {
        return this.CreatorAvatar;
    }

    /**
     * Returns BlogOwner; the plain owner name is BlogOwner_UserName, read by getUserName().
     */
    public String getEncryptedUserName()
    {
        return this.BlogOwner;
    }

    public int getPermission()
    {
        return this.BlogPermission_Permission;
    }

    public String getTitle()
    {
        return this.BlogTitle;
    }

    public int getType()
    {
        return this.BlogType;
    }

    public String getUserName()
    {
        return this.BlogOwner_UserName;
    }

    public boolean isMe()
    {
        return this.isMe;
    }

    public boolean isParent()
    {
        return this.IsParent;
    }

    public void setBlogCount(int paramInt)
    {
        this.BlogPost_Count = paramInt;
    }

    public void setBlogID(int paramInt)
    {
        this.BlogID = paramInt;
    }

    public void setCreatedTime(String paramString)
    {
        this.BlogCreateDate = paramString;
    }

    public void setCreatorAvatar(String paramString)
    {
        this.CreatorAvatar = paramString;
    }

    public void setEncryptedUserName(String paramString)
    {
        this.BlogOwner = paramString;
    }

    public void setMe(boolean paramBoolean)
    {
        this.isMe = paramBoolean;
    }

    public void setParent(boolean paramBoolean)
    {
        this.IsParent = paramBoolean;
    }

    public void setPermission(int paramInt)
    {
        this.BlogPermission_Permission = paramInt;
    }

    public void setTitle(String paramString)
    {
        this.BlogTitle = paramString;
    }

    public void setType(int paramInt)
    {
        this.BlogType = paramInt;
    }

    public void setUserName(String paramString)
    {
        this.BlogOwner_UserName = paramString;
    }
}
