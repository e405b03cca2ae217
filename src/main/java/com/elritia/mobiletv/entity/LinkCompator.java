/*
 * Orders LinkDetail objects by getQuality, lowest quality first.
 */
package com.elritia.mobiletv.entity;

import java.util.Comparator;

public class LinkCompator implements Comparator<LinkDetail>
{
    @Override
    public int compare(LinkDetail l1, LinkDetail l2)
    {
        return l1.getQuality() - l2.getQuality();
    }
    
}
