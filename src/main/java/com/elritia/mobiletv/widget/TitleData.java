package com.elritia.mobiletv.widget;

/**
 * A date heading of the booking list: date and weekday.
 */
public class TitleData
{
    /**
     * Date and weekday as text, both null until set.
     */
    private String date;
    private String week;

    public String getDate()
    {
        return date;
    }

    public void setDate(String date)
    {
        this.date = date;
    }

    public String getWeek()
    {
        return week;
    }

    public void setWeek(String week)
    {
        this.week = week;
    }
}
