package com.elritia.mobiletv.entity;

/**
 * A TV sub category of the old XML feed.
 */
public class TVSubcategory
{
    private String _id;
    private String _name;
    /**
     * Picture kept as the given text; all three fields stay null until set.
     */
    private String _picture;

    public void set_id(String _id)
    {
        this._id = _id;
    }

    public void set_name(String _name)
    {
        this._name = _name;
    }

    public void set_picture(String _picture)
    {
        this._picture = _picture;
    }
}
