/*
 * Describes one video source and defines equality by name alone, with hashCode following the same
 * rule, so two instances with the same name find the same hash map entry.
 */
package com.elritia.mobiletv.entity;

import java.io.Serializable;

/**
 * A video source (site) with its display order; equal by name, as it keys maps.
 */
public class SourceWeight implements Serializable
{
    private static final long serialVersionUID = 1L;
    private int id;
    private String name;
    private Integer sequence;
    private int state;
    private int webplay;
    private Image image;

    public void setId(int id)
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

    public Integer getSequence()
    {
        return sequence;
    }

    public void setSequence(Integer sequence)
    {
        this.sequence = sequence;
    }

    public int getState()
    {
        return state;
    }

    public void setState(int state)
    {
        this.state = state;
    }

    public void setWebplay(int webplay)
    {
        this.webplay = webplay;
    }

    public void setImage(Image image)
    {
        this.image = image;
    }

    /**
     * Only name counts: same name but different id or sequence is equal, and two null names are
     * equal.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (!(o instanceof SourceWeight))
        {
            return false;
        }
        String other = ((SourceWeight) o).name;
        return name == null ? other == null : name.equals(other);
    }

    /**
     * A null name hashes to 0; renaming an object already used as a hash key strands its entry, so
     * lookups miss it.
     */
    @Override
    public int hashCode()
    {
        return name == null ? 0 : name.hashCode();
    }
}
