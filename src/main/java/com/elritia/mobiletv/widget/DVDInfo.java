/*
 * Holds the fields of one video as text plus an int bitmap id, each written by a setter and some
 * read back through getters; it adds no behaviour beyond storing values.
 */
package com.elritia.mobiletv.widget;

/**
 * A video of the old DVD screen, filled from its XML feed.
 */
public class DVDInfo
{
    private String uuid;
    private String name;
    private String area;
    private String language;
    private String director;
    private String protagonist;
    /**
     * type and definition are separate text fields, each returned exactly as set.
     */
    private String type;
    private String createTime;
    private String definition;
    /**
     * coverPic holds the cover picture address as text; nothing here checks its form.
     */
    private String coverPic;
    private String dvdDesc;
    private String enName;
    /**
     * score, years and hits are text: a score of 7.9 is stored as "7.9", and years compared as
     * strings order correctly only when all have the same number of digits.
     */
    private String score;
    private String years;
    private String hits;
    /**
     * bitmapId is a plain int, so an unset id reads as 0.
     */
    private int bitmapId;

    /**
     * getUuid returns null until setUuid is called, as do the other String getters.
     */
    public String getUuid()
    {
        return uuid;
    }

    public void setUuid(String uuid)
    {
        this.uuid = uuid;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setArea(String area)
    {
        this.area = area;
    }

    public void setLanguage(String language)
    {
        this.language = language;
    }

    public void setDirector(String director)
    {
        this.director = director;
    }

    public void setProtagonist(String protagonist)
    {
        this.protagonist = protagonist;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public void setCreateTime(String createTime)
    {
        this.createTime = createTime;
    }

    public String getDefinition()
    {
        return definition;
    }

    public void setDefinition(String definition)
    {
        this.definition = definition;
    }

    public String getCoverPic()
    {
        return coverPic;
    }

    public void setCoverPic(String coverPic)
    {
        this.coverPic = coverPic;
    }

    public void setDvdDesc(String dvdDesc)
    {
        this.dvdDesc = dvdDesc;
    }

    public void setEnName(String enName)
    {
        this.enName = enName;
    }

    public String getScore()
    {
        return score;
    }

    public void setScore(String score)
    {
        this.score = score;
    }

    public String getYears()
    {
        return years;
    }

    public void setYears(String years)
    {
        this.years = years;
    }

    public void setHits(String hits)
    {
        this.hits = hits;
    }

    public int getBitmapId()
    {
        return bitmapId;
    }

    public void setBitmapId(int bitmapId)
    {
        this.bitmapId = bitmapId;
    }
}
