package com.elritia.mobiletv.entity;

/**
 * One segment of a video: its duration and URL.
 */
public class VideoSegment
{
    /**
     * An int, so 0 when never set; url stays null until set.
     */
    private int duration;
    private String url;

    public void setDuration(int duration)
    {
        this.duration = duration;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }
}
