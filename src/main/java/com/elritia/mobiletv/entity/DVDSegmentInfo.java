package com.elritia.mobiletv.entity;

/**
 * A segment of a video of the old DVD screen.
 */
public class DVDSegmentInfo
{
    private String uuid;
    private String name;
    private String desc;
    private String playTime;
    private String imageUrl;

    public String getUuid()
    {
        return uuid;
    }

    public void setUuid(String uuid)
    {
        this.uuid = uuid;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setDesc(String desc)
    {
        this.desc = desc;
    }

    public String getPlayTime()
    {
        return playTime;
    }

    public void setPlayTime(String playTime)
    {
        this.playTime = playTime;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl)
    {
        this.imageUrl = imageUrl;
    }
}
