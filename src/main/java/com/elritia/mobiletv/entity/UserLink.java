/*
 * Public-field record of an id, a name and a link; toString leaves out the id.
 */
package com.elritia.mobiletv.entity;

public class UserLink {
    public int id;
	public String name;
    public String link;
    
    @Override
	public String toString() {
		return "UserLink [name=" + name + ", link=" + link + "]";
	}
    
}
