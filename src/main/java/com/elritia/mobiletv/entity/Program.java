/*
 * Holds one guide entry: title, date, start and end times, two playback addresses, channel and
 * flags for playing and booked state. Instances sort by start time alone through compareTo, so one
 * day's programmes order from earliest to latest.
 */
package com.elritia.mobiletv.entity;

import java.io.Serializable;

/**
 * A programme of a channel's guide; ordered by start time (HH:mm:ss).
 */
public class Program implements Serializable, Comparable<Program>
{
    private static final long serialVersionUID = 1L;
    private String id;
    private String title;
    /**
     * Dates and times are kept as text; nothing here parses or checks them.
     */
    private String playDate;
    private String playTime;
    private String playEndTime;
    private String playback;
    private String playback_cntv;
    private int state;
    /**
     * channel_id is an int, so an unset id reads as 0.
     */
    private int channel_id;
    private String channel_Name;
    private boolean play;
    private boolean reserve;

    public void setId(String id)
    {
        this.id = id;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getPlayDate()
    {
        return playDate;
    }

    public void setPlayDate(String playDate)
    {
        this.playDate = playDate;
    }

    public String getPlayTime()
    {
        return playTime;
    }

    public void setPlayTime(String playTime)
    {
        this.playTime = playTime;
    }

    public String getPlayEndTime()
    {
        return playEndTime;
    }

    public void setPlayEndTime(String playEndTime)
    {
        this.playEndTime = playEndTime;
    }

    public String getPlayback()
    {
        return playback;
    }

    public void setPlayback(String playback)
    {
        this.playback = playback;
    }

    public String getPlayback_cntv()
    {
        return playback_cntv;
    }

    public void setPlayback_cntv(String playback_cntv)
    {
        this.playback_cntv = playback_cntv;
    }

    public void setState(int state)
    {
        this.state = state;
    }

    public int getChannel_id()
    {
        return channel_id;
    }

    public void setChannel_id(int channel_id)
    {
        this.channel_id = channel_id;
    }

    public String getChannel_Name()
    {
        return channel_Name;
    }

    public void setChannel_Name(String channel_Name)
    {
        this.channel_Name = channel_Name;
    }

    public boolean isPlay()
    {
        return play;
    }

    public void setPlay(boolean play)
    {
        this.play = play;
    }

    public boolean isReserve()
    {
        return reserve;
    }

    public void setReserve(boolean reserve)
    {
        this.reserve = reserve;
    }

    /**
     * Compares playTime strings character by character, which matches time order only for
     * zero-padded HH:mm:ss: 08:05:00 sorts before 21:30:00 because '0' < '2', while an unpadded
     * 8:05:00 would sort after 21:30:00. playDate is ignored, so programmes at the same time on
     * different days compare as 0, and playTime must be non-null on both sides or a
     * NullPointerException is thrown.
     */
    @Override
    public int compareTo(Program another)
    {
        return playTime.compareTo(another.playTime);
    }
}
