package com.elritia.mobiletv.entity;

/**
 * The time the channels of one group were last updated.
 */
public class GroupChannelTimestamp
{
    private String group_id;
    private String channels_updated;

    public String getGroup_id()
    {
        return group_id;
    }

    public void setGroup_id(String group_id)
    {
        this.group_id = group_id;
    }

    public String getChannels_updated()
    {
        return channels_updated;
    }

    public void setChannels_updated(String channels_updated)
    {
        this.channels_updated = channels_updated;
    }
}
