package com.elritia.mobiletv.entity;

/**
 * A pager tab title with the id of its group.
 */
public class PagerTitle
{
    /**
     * Group id of the tab; the title is what the tab shows.
     */
    private String id;
    private String title;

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
}
