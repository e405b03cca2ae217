package com.elritia.mobiletv.entity;

import android.graphics.Bitmap;

/**
 * A header banner of the old DVD screen: link, picture URL and loaded picture.
 */
public class DVDHeadInfo
{
    private String linkUrl;
    private String picUrl;
    private Bitmap bitmap;

    public String getLinkUrl()
    {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl)
    {
        this.linkUrl = linkUrl;
    }

    public String getPicUrl()
    {
        return picUrl;
    }

    public void setPicUrl(String picUrl)
    {
        this.picUrl = picUrl;
    }

    public Bitmap getBitmap()
    {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap)
    {
        this.bitmap = bitmap;
    }
}
