/*
 * Holds one part of a video as offered by one source: two addresses, its number, section, title, a
 * sequence value and the source it belongs to.
 */
package com.elritia.mobiletv.entity;

import java.io.Serializable;

/**
 * One playable part (episode) of a video from one source.
 */
public class VideoPart implements Serializable
{
    private static final long serialVersionUID = 1L;
    /**
     * liveurl and weburl are separate addresses; each is stored and returned as given.
     */
    private String liveurl;
    private String number;
    private String section;
    private String title;
    private String weburl;
    /**
     * sequence is a boxed Integer and may be null, while number is text, so ordering parts by
     * number as strings would put "10" before "2".
     */
    private Integer sequence;
    private SourceWeight sourceWeight;

    public String getLiveurl()
    {
        return liveurl;
    }

    public void setLiveurl(String liveurl)
    {
        this.liveurl = liveurl;
    }

    public void setNumber(String number)
    {
        this.number = number;
    }

    public void setSection(String section)
    {
        this.section = section;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getWeburl()
    {
        return weburl;
    }

    public void setWeburl(String weburl)
    {
        this.weburl = weburl;
    }

    public Integer getSequence()
    {
        return sequence;
    }

    public void setSequence(Integer sequence)
    {
        this.sequence = sequence;
    }

    public SourceWeight getSourceWeight()
    {
        return sourceWeight;
    }

    public void setSourceWeight(SourceWeight sourceWeight)
    {
        this.sourceWeight = sourceWeight;
    }
}
