/*
 * Orders VideoPart objects by their getSequence values, and treats the pair as equal when either
 * argument is null.
 */
package com.elritia.mobiletv.common;

import com.elritia.mobiletv.entity.VideoPart;

import java.util.Comparator;

public class VideoPartCompator implements Comparator<VideoPart>
{

    @Override
    public int compare(VideoPart origin, VideoPart otherData)
    {
        if (origin == null || otherData == null)
        {
            return 0;
        }
        return origin.getSequence().compareTo(otherData.getSequence());
    }
    
}
