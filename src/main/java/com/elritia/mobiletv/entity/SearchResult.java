/*
 * Stores one search hit as a flat set of text fields, each filled by its own setter; values keep
 * exactly the text they were given, and fields never set stay null.
 */
package com.elritia.mobiletv.entity;

/**
 * A search hit of the old XML search.
 */
public class SearchResult
{
    /**
     * id and uuid are kept as two separate fields; setting one leaves the other untouched.
     */
    private String id;
    private String resType;
    private String artName;
    private String originator;
    private String team;
    private String picUrl;
    private String leadingRole;
    private String description;
    /**
     * viewTimes, playTime and uploadTime are Strings, so counts and times are not parsed or
     * checked here.
     */
    private String viewTimes;
    private String playTime;
    private String definition;
    private String uploadTime;
    private String uuid;
    private String name;
    /**
     * area, language, director and protagonist are each a single String, not a list.
     */
    private String area;
    private String language;
    private String director;
    private String protagonist;
    /**
     * type is separate from resType; each keeps its own text.
     */
    private String type;
    private String createTime;
    private String coverPic;
    private String dvdDesc;
    /**
     * The advertise fields sit beside the content fields with no rule tying them together.
     */
    private String advertiseId;
    private String advertiseType;
    /**
     * score and years are text too: a score of 8.5 is stored as the string "8.5", and comparing
     * two scores as strings would not give numeric order, e.g. "10" sorts before "9".
     */
    private String score;
    private String years;

    public void setId(String id)
    {
        this.id = id;
    }

    public void setResType(String resType)
    {
        this.resType = resType;
    }

    public void setArtName(String artName)
    {
        this.artName = artName;
    }

    public void setOriginator(String originator)
    {
        this.originator = originator;
    }

    public void setTeam(String team)
    {
        this.team = team;
    }

    public void setPicUrl(String picUrl)
    {
        this.picUrl = picUrl;
    }

    public void setLeadingRole(String leadingRole)
    {
        this.leadingRole = leadingRole;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setViewTimes(String viewTimes)
    {
        this.viewTimes = viewTimes;
    }

    public void setPlayTime(String playTime)
    {
        this.playTime = playTime;
    }

    public void setDefinition(String definition)
    {
        this.definition = definition;
    }

    public void setUploadTime(String uploadTime)
    {
        this.uploadTime = uploadTime;
    }

    public void setUuid(String uuid)
    {
        this.uuid = uuid;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setArea(String area)
    {
        this.area = area;
    }

    public void setLanguage(String language)
    {
        this.language = language;
    }

    public void setDirector(String director)
    {
        this.director = director;
    }

    public void setProtagonist(String protagonist)
    {
        this.protagonist = protagonist;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public void setCreateTime(String createTime)
    {
        this.createTime = createTime;
    }

    public void setCoverPic(String coverPic)
    {
        this.coverPic = coverPic;
    }

    public void setDvdDesc(String dvdDesc)
    {
        this.dvdDesc = dvdDesc;
    }

    public void setAdvertiseId(String advertiseId)
    {
        this.advertiseId = advertiseId;
    }

    public void setAdvertiseType(String advertiseType)
    {
        this.advertiseType = advertiseType;
    }

    public void setScore(String score)
    {
        this.score = score;
    }

    public void setYears(String years)
    {
        this.years = years;
    }
}
