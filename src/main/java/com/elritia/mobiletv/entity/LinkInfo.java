package com.elritia.mobiletv.entity;

/**
 * The source a live link comes from: id, name and icon.
 */
public class LinkInfo
{
    private String id;
    private String name;
    /**
     * Icon of the source; null until setmImage is called.
     */
    private Image mImage;

    public void setId(String id)
    {
        this.id = id;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public Image getmImage()
    {
        return mImage;
    }

    public void setmImage(Image mImage)
    {
        this.mImage = mImage;
    }
}
