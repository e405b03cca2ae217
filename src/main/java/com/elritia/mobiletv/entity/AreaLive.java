package com.elritia.mobiletv.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A named list of channels (an area, a user list or a search result), or of programmes
 * grouped by play date; ordered by id.
 */
public class AreaLive implements Comparable<AreaLive>
{
    private String id;
    private String name;
    private List<Channel> channelList = new ArrayList<Channel>();
    private List<Program> programsList;
    private List<UserLink> userlinkList;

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

    public List<Channel> getChannelList()
    {
        return channelList;
    }

    public void setChannelList(List<Channel> channelList)
    {
        this.channelList = channelList;
    }

    public List<Program> getProgramsList()
    {
        return programsList;
    }

    public void setProgramsList(List<Program> programsList)
    {
        this.programsList = programsList;
    }

    public List<UserLink> getUserlinkList()
    {
        return userlinkList;
    }

    public void setUserlinkList(List<UserLink> userlinkList)
    {
        this.userlinkList = userlinkList;
    }

    public AreaLive()
    {
    }

    public AreaLive(List<Channel> channelList)
    {
        this.channelList = channelList;
    }

    /**
     * By id; the programme search uses the play date (yyyy-MM-dd) as id, so groups come in date order.
     */
    @Override
    public int compareTo(AreaLive another)
    {
        return id.compareTo(another.id);
    }
}
