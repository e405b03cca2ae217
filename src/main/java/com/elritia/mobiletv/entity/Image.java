/*
 * Holds one picture URL; Serializable so the Serializable entities holding an Image can serialize
 * it too.
 */
package com.elritia.mobiletv.entity;

import java.io.Serializable;

/**
 * An image reference by URL.
 */
public class Image implements Serializable
{
    private static final long serialVersionUID = 1L;
    private String url;

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }
}
