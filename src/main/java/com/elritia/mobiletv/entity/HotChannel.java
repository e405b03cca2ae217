package com.elritia.mobiletv.entity;

/**
 * A channel that is being watched now, with its viewer count and image URL.
 */
public class HotChannel
{
    private String channelId;
    private String channelName;
    private String count;
    private String image;
    private boolean down;

    public String getChannelId()
    {
        return channelId;
    }

    public void setChannelId(String channelId)
    {
        this.channelId = channelId;
    }

    public String getChannelName()
    {
        return channelName;
    }

    public void setChannelName(String channelName)
    {
        this.channelName = channelName;
    }

    public String getCount()
    {
        return count;
    }

    public void setCount(String count)
    {
        this.count = count;
    }

    public String getImage()
    {
        return image;
    }

    public void setImage(String image)
    {
        this.image = image;
    }

    public void setDown(boolean down)
    {
        this.down = down;
    }
}
