/*
 * Carries the fields of one live link as they are set, plus a LinkInfo describing where the link
 * comes from; it adds no logic beyond storing and returning values.
 */
package com.elritia.mobiletv.entity;

/**
 * One live stream link: its quality, stream type, source and URL.
 */
public class LinkDetail
{
    private String id;
    /**
     * quality and stream_type are plain ints, so an unset value reads as 0 rather than null.
     */
    private int quality;
    private int stream_type;
    private String source;
    private String url;
    /**
     * The getter returns this stored LinkInfo itself, so edits made through it are seen by every
     * holder.
     */
    private LinkInfo mLinkInfo;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public int getQuality()
    {
        return quality;
    }

    public void setQuality(int quality)
    {
        this.quality = quality;
    }

    public int getStream_type()
    {
        return stream_type;
    }

    public void setStream_type(int stream_type)
    {
        this.stream_type = stream_type;
    }

    public String getSource()
    {
        return source;
    }

    public void setSource(String source)
    {
        this.source = source;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public LinkInfo getmLinkInfo()
    {
        return mLinkInfo;
    }

    public void setmLinkInfo(LinkInfo mLinkInfo)
    {
        this.mLinkInfo = mLinkInfo;
    }
}
