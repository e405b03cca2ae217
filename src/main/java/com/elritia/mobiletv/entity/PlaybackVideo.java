/*
 * Plain holder for a list of VideoSegment items and a total length. Both are null until set, and
 * the total is not computed from the segments.
 */
package com.elritia.mobiletv.entity;

import java.util.List;

public class PlaybackVideo {

    private List<VideoSegment> segmentList;
    private Integer totalLength;
    
    public List<VideoSegment> getSegmentList()
    {
        return segmentList;
    }
    public void setSegmentList(List<VideoSegment> segmentList)
    {
        this.segmentList = segmentList;
    }
    public Integer getTotalLength()
    {
        return totalLength;
    }
    public void setTotalLength(Integer totalLength)
    {
        this.totalLength = totalLength;
    }
    
    
}
