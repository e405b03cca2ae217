package com.elritia.mobiletv.entity;

import android.graphics.Bitmap;

/**
 * A video of the old XML feed; the cover image is downloaded later.
 */
public class DVD
{
    private String _uuid;
    private String _name;
    private String _area;
    private String _language;
    private String _director;
    private String _protagonist;
    private String _type;
    private String _playTime;
    private String _createTime;
    private String _definition;
    private String _coverPic;
    private Bitmap _image;
    private String _dvdDesc;
    private String _advertiseId;
    private String _advertiseType;

    public void set_uuid(String _uuid)
    {
        this._uuid = _uuid;
    }

    public void set_name(String _name)
    {
        this._name = _name;
    }

    public void set_area(String _area)
    {
        this._area = _area;
    }

    public void set_language(String _language)
    {
        this._language = _language;
    }

    public void set_director(String _director)
    {
        this._director = _director;
    }

    public void set_protagonist(String _protagonist)
    {
        this._protagonist = _protagonist;
    }

    public void set_type(String _type)
    {
        this._type = _type;
    }

    public void set_playTime(String _playTime)
    {
        this._playTime = _playTime;
    }

    public void set_createTime(String _createTime)
    {
        this._createTime = _createTime;
    }

    public void set_definition(String _definition)
    {
        this._definition = _definition;
    }

    public String get_coverPic()
    {
        return _coverPic;
    }

    public void set_coverPic(String _coverPic)
    {
        this._coverPic = _coverPic;
    }

    public Bitmap get_image()
    {
        return _image;
    }

    public void set_image(Bitmap _image)
    {
        this._image = _image;
    }

    public String get_dvdDesc()
    {
        return _dvdDesc;
    }

    public void set_dvdDesc(String _dvdDesc)
    {
        this._dvdDesc = _dvdDesc;
    }

    public void set_advertiseId(String _advertiseId)
    {
        this._advertiseId = _advertiseId;
    }

    public void set_advertiseType(String _advertiseType)
    {
        this._advertiseType = _advertiseType;
    }
}
