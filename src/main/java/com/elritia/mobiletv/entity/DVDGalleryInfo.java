package com.elritia.mobiletv.entity;

/**
 * A gallery picture of the old DVD screen.
 */
public class DVDGalleryInfo
{
    private String smallImage;

    public String getSmallImage()
    {
        return smallImage;
    }
}
