/*
 * Holds the metadata of one movie or series, a list of related VideoDetail objects and, per
 * source, the list of parts that source offers. The getters hand out the stored objects
 * themselves, not copies, so a caller changing the map changes this detail. Serializing it also
 * serializes its Image, SourceWeight keys and VideoPart lists, so the list and map implementations
 * put here must be serializable too.
 */
package com.elritia.mobiletv.entity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * A movie or TV series with its related videos and its parts per source.
 */
public class VideoDetail implements Serializable
{
    private static final long serialVersionUID = 1L;
    private String id;
    private String name;
    /**
     * duration, views and release_time are text; nothing here parses them.
     */
    private String duration;
    private String area;
    private String director;
    private String intro;
    private String views;
    private String release_time;
    private String starring;
    private String video_type;
    private String source;
    /**
     * score, number and latest_number are boxed and may be null; unboxing a null one, e.g. in
     * latest_number < number, throws NullPointerException.
     */
    private Double score;
    private Integer number;
    private Integer latest_number;
    private Image image;
    /**
     * Related videos are VideoDetail objects too, so each can carry its own list and map.
     */
    private List<VideoDetail> videoDetailList;
    /**
     * Keyed by SourceWeight, whose equality uses only the name, so a lookup with any SourceWeight
     * of the same name returns that source's parts; two sources sharing a name cannot both be
     * keys.
     */
    private Map<SourceWeight, List<VideoPart>> sourcePartMap;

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

    public void setDuration(String duration)
    {
        this.duration = duration;
    }

    public String getArea()
    {
        return area;
    }

    public void setArea(String area)
    {
        this.area = area;
    }

    public String getDirector()
    {
        return director;
    }

    public void setDirector(String director)
    {
        this.director = director;
    }

    public String getIntro()
    {
        return intro;
    }

    public void setIntro(String intro)
    {
        this.intro = intro;
    }

    public String getViews()
    {
        return views;
    }

    public void setViews(String views)
    {
        this.views = views;
    }

    public String getRelease_time()
    {
        return release_time;
    }

    public void setRelease_time(String release_time)
    {
        this.release_time = release_time;
    }

    public String getStarring()
    {
        return starring;
    }

    public void setStarring(String starring)
    {
        this.starring = starring;
    }

    public String getVideo_type()
    {
        return video_type;
    }

    public void setVideo_type(String video_type)
    {
        this.video_type = video_type;
    }

    public String getSource()
    {
        return source;
    }

    public void setSource(String source)
    {
        this.source = source;
    }

    public Double getScore()
    {
        return score;
    }

    public void setScore(Double score)
    {
        this.score = score;
    }

    public Integer getNumber()
    {
        return number;
    }

    public void setNumber(Integer number)
    {
        this.number = number;
    }

    public Integer getLatest_number()
    {
        return latest_number;
    }

    public void setLatest_number(Integer latest_number)
    {
        this.latest_number = latest_number;
    }

    public Image getImage()
    {
        return image;
    }

    public void setImage(Image image)
    {
        this.image = image;
    }

    public void setVideoDetailList(List<VideoDetail> videoDetailList)
    {
        this.videoDetailList = videoDetailList;
    }

    /**
     * Returns the map itself, which is null until setSourcePartMap is called.
     */
    public Map<SourceWeight, List<VideoPart>> getSourcePartMap()
    {
        return sourcePartMap;
    }

    public void setSourcePartMap(Map<SourceWeight, List<VideoPart>> sourcePartMap)
    {
        this.sourcePartMap = sourcePartMap;
    }
}
