package com.elritia.mobiletv.entity;

import java.util.List;

/**
 * A channel group; childIndicator tells whether it has sub groups.
 */
public class ChannelGroup
{
    private String id;
    private String name;
    private String parentId;
    private int childIndicator;
    private List<ChannelGroup> childList;
    private Image image;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getParentId()
    {
        return parentId;
    }

    public void setParentId(String parentId)
    {
        this.parentId = parentId;
    }

    public int getChildIndicator()
    {
        return childIndicator;
    }

    public void setChildIndicator(int childIndicator)
    {
        this.childIndicator = childIndicator;
    }

    public List<ChannelGroup> getChildList()
    {
        return childList;
    }

    public void setChildList(List<ChannelGroup> childList)
    {
        this.childList = childList;
    }

    public void setImage(Image image)
    {
        this.image = image;
    }
}
