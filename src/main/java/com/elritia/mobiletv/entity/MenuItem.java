/*
 * Holds the text shown for a filter entry, the value sent with a request and a priority.
 */
package com.elritia.mobiletv.entity;

/**
 * A filter menu entry: shown name, request value and sort priority.
 */
public class MenuItem
{
    private String name;
    private String value;
    /**
     * priority is a boxed Integer and may be null; unboxing or comparing a null priority throws
     * NullPointerException.
     */
    private Integer priority;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public Integer getPriority()
    {
        return priority;
    }

    public void setPriority(Integer priority)
    {
        this.priority = priority;
    }
}
