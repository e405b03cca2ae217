/*
 * Plain holder that pairs a channel id with a program timestamp and a link timestamp, all strings
 * stored as given.
 */
package com.elritia.mobiletv.entity;

public class ChannelTimestamp {
    private String channelId;
    private String programTimestamp;
    private String linkTimestamp;
    
    public String getChannelId()
    {
        return channelId;
    }
    public void setChannelId(String id)
    {
        channelId = id;
    }
    public String getProgramTimestamp()
    {
        return programTimestamp;
    }
    public void setProgramTimestamp(String timestamp)
    {
        programTimestamp = timestamp;
    }
    public String getLinkTimestamp()
    {
        return linkTimestamp;
    }
    public void setLinkTimestamp(String timestamp)
    {
        linkTimestamp = timestamp;
    }
    
    /**
     * Returns fixed text that shows none of the three fields.
     */
    @Override
    public String toString(){
    	return "ChannelTimestamp []";
    }
    
}
