package com.elritia.mobiletv.entity;

/**
 * An entry of the More page: icon and title.
 */
public class MoreItemData
{
    /**
     * An int, so 0 when never set; the title stays null until set.
     */
    private int icon;
    private String title;

    public int getIcon()
    {
        return icon;
    }

    public void setIcon(int icon)
    {
        this.icon = icon;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }
}
