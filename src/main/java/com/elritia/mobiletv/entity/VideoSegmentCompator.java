/*
 * Orders VideoSegment objects by the plain string order of their getUrl values.
 */
package com.elritia.mobiletv.entity;

import java.util.Comparator;

public class VideoSegmentCompator implements Comparator<VideoSegment>
{

    @Override
    public int compare(VideoSegment origin, VideoSegment otherData)
    {
        return origin.getUrl().compareTo(otherData.getUrl());
    }
    
}
