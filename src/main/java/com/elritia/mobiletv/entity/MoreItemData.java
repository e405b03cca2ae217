package com.elritia.mobiletv.entity;

/**
 * An entry of the More page: icon and title.
 */
public class MoreItemData
{
    private int icon;
    private String title;

    public void setIcon(int icon)
    {
        this.icon = icon;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }
}
