package com.elritia.mobiletv.entity;

import java.util.Date;

/**
 * A point in time of a sorted list; compareTo gives only -1, 0 or 1.
 */
public class ItemDate implements Comparable<ItemDate>
{
    private Date date;

    public ItemDate(Date date)
    {
        this.date = date;
    }

    @Override
    public int compareTo(ItemDate another)
    {
        // Both dates must be non-null. Only the sign of the millisecond difference is returned,
        // e.g. 1500 ms gives 1.
        long diff = date.getTime() - another.date.getTime();
        return diff < 0 ? -1 : (diff == 0 ? 0 : 1);
    }
}
