package com.elritia.mobiletv.entity;

import java.io.Serializable;

/**
 * A live TV channel; serializable so that it can travel in an Intent.
 */
public class Channel implements Serializable
{
    private static final long serialVersionUID = 1L;
    private String id;
    private String name;
    private String group_id;
    private int hot;
    private Integer playback;
    private Image image;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getGroup_id()
    {
        return group_id;
    }

    public void setGroup_id(String group_id)
    {
        this.group_id = group_id;
    }

    public int getHot()
    {
        return hot;
    }

    public void setHot(int hot)
    {
        this.hot = hot;
    }

    public Integer getPlayback()
    {
        return playback;
    }

    public void setPlayback(Integer playback)
    {
        this.playback = playback;
    }

    public Image getImage()
    {
        return image;
    }

    public void setImage(Image image)
    {
        this.image = image;
    }
}
