/*
 * Pairs a channel id with a list that starts empty; getLinkList returns that list itself, so
 * callers add links through it.
 */
package com.elritia.mobiletv.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The live stream links of one channel.
 */
public class LiveLink
{
    private String id;
    private List<LinkDetail> linkList = new ArrayList<LinkDetail>();

    public void setId(String id)
    {
        this.id = id;
    }

    public List<LinkDetail> getLinkList()
    {
        return linkList;
    }
}
