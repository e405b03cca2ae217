/*
 * Holds one booked programme's id, date, channel, show name and time as text, plus an int request
 * code and a delete flag; it only stores and returns values.
 */
package com.elritia.mobiletv.widget;

/**
 * A booked TV programme as shown in the booking list.
 */
public class TvSubscribeData
{
    private String id;
    /**
     * date and time are separate Strings and are not parsed here.
     */
    private String date;
    private String channel;
    private String showName;
    private String time;
    /**
     * requestcode and delete are primitives, so unset they read as 0 and false.
     */
    private int requestcode;
    private boolean delete;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setDate(String date)
    {
        this.date = date;
    }

    public String getChannel()
    {
        return channel;
    }

    public void setChannel(String channel)
    {
        this.channel = channel;
    }

    public String getShowName()
    {
        return showName;
    }

    public void setShowName(String showName)
    {
        this.showName = showName;
    }

    public String getTime()
    {
        return time;
    }

    public void setTime(String time)
    {
        this.time = time;
    }

    public void setRequestcode(int requestcode)
    {
        this.requestcode = requestcode;
    }

    public void setDelete(boolean delete)
    {
        this.delete = delete;
    }
}
