package com.elritia.mobiletv.widget;

/**
 * A booked video as shown in the video booking list.
 */
public class VideoSubscribeData
{
    private String videoName;
    private String date;
    private String iconName;
    private String iconUrl;
    private int requestCode;
    private boolean hide;

    public String getVideoName()
    {
        return videoName;
    }

    public String getDate()
    {
        return date;
    }

    public String getIconName()
    {
        return iconName;
    }

    public String getIconUrl()
    {
        return iconUrl;
    }

    public int getRequestCode()
    {
        return requestCode;
    }

    public boolean isHide()
    {
        return hide;
    }
}
