/*
 * Holds one blog's data in public fields whose names often differ from their accessors: for
 * example, getBlogCount reads BlogPost_Count, getCreatedTime reads BlogCreateDate and
 * getEncryptedUserName reads BlogOwner. Each getter and setter reads or writes exactly one field
 * with no checks, so null strings and any int values pass through unchanged. isMe is private, is
 * annotated @NotParsed, and changes only through setMe.
 */
package com.telvivan.wizlearnapp.Objects;

import com.telvivan.wizlearnapp.util.NotParsed;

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
     * Returns the BlogOwner field; the owner name that getUserName returns is the separate
     * BlogOwner_UserName field.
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

    /**
     * IsParent is public, so it can also be set directly without setParent.
     */
    public boolean isParent()
    {
        return this.IsParent;
    }

    public void setBlogCount(int blogCount)
    {
        this.BlogPost_Count = blogCount;
    }

    public void setBlogID(int blogId)
    {
        this.BlogID = blogId;
    }

    public void setCreatedTime(String createdTime)
    {
        this.BlogCreateDate = createdTime;
    }

    public void setCreatorAvatar(String creatorAvatar)
    {
        this.CreatorAvatar = creatorAvatar;
    }

    public void setEncryptedUserName(String encryptedUserName)
    {
        this.BlogOwner = encryptedUserName;
    }

    public void setMe(boolean isMe)
    {
        this.isMe = isMe;
    }

    public void setParent(boolean isParent)
    {
        this.IsParent = isParent;
    }

    public void setPermission(int permission)
    {
        this.BlogPermission_Permission = permission;
    }

    public void setTitle(String title)
    {
        this.BlogTitle = title;
    }

    public void setType(int type)
    {
        this.BlogType = type;
    }

    public void setUserName(String userName)
    {
        this.BlogOwner_UserName = userName;
    }
}
