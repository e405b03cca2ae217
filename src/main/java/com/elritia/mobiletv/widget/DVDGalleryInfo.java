package com.elritia.mobiletv.widget;

/**
 * A gallery picture of the old DVD screen.
 */
public class DVDGalleryInfo
{
    /**
     * Small picture of a gallery entry as text; null by default.
     */
    private String smallImage;

    public String getSmallImage()
    {
        return smallImage;
    }
}
