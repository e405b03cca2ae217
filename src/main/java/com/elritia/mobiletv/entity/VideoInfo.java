package com.elritia.mobiletv.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed video address: its type (e.g. DIRECT) and its address list.
 */
public class VideoInfo
{
    private String type;
    /**
     * Starts empty and is never replaced; addresses are added to the returned list.
     */
    private List<String> addrList = new ArrayList<String>();

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public List<String> getAddrList()
    {
        return addrList;
    }
}
