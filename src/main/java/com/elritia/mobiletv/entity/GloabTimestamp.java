/*
 * Plain holder for three timestamp strings, one each for grouped channels, hot channels and
 * programs. The setters store values as given, with no parsing or checks, and each getter returns
 * null until its setter has run.
 */
package com.elritia.mobiletv.entity;

public class GloabTimestamp {
    private String groupChannelTimestamp;
    private String hotChannelTimestamp;
    private String programTimestamp;
    
    public String getGroupChannelTimestamp()
    {
        return groupChannelTimestamp;
    }
    public void setGroupChannelTimestamp(String timestamp)
    {
        groupChannelTimestamp = timestamp;
    }
    public String getHotChannelTimestamp()
    {
        return hotChannelTimestamp;
    }
    public void setHotChannelTimestamp(String timestamp)
    {
        hotChannelTimestamp = timestamp;
    }
    public String getProgramTimestamp()
    {
        return programTimestamp;
    }
    public void setProgramTimestamp(String timestamp)
    {
        programTimestamp = timestamp;
    }
    
}
