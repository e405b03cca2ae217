/*
 * Holds one part's fields, set one by one through setters; of these only the image URL and the
 * bitmap can be read back, so a loader can read the URL, fetch the picture and store it with
 * set_image.
 */
package com.elritia.mobiletv.entity;

import android.graphics.Bitmap;

/**
 * A part of a video of the old XML feed; the image is downloaded later.
 */
public class SubDVD
{
    private String uuid;
    private String name;
    private String desc;
    private String playTime;
    private String uploadTime;
    private String imageUrl;
    /**
     * Null until set_image is called, so get_image returns null before the download is stored.
     */
    private Bitmap _image;

    public void setUuid(String uuid)
    {
        this.uuid = uuid;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setDesc(String desc)
    {
        this.desc = desc;
    }

    public void setPlayTime(String playTime)
    {
        this.playTime = playTime;
    }

    public void setUploadTime(String uploadTime)
    {
        this.uploadTime = uploadTime;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl)
    {
        this.imageUrl = imageUrl;
    }

    public Bitmap get_image()
    {
        return _image;
    }

    public void set_image(Bitmap _image)
    {
        this._image = _image;
    }
}
