/*
 * Serializable ordered list of TVLive entries, with append, index-based get and replace, clear and
 * count.
 */
package com.elritia.mobiletv.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TVLiveInfo implements Serializable
{
	private static final long serialVersionUID = -8521047131375587287L;
	
	private List<TVLive> mLives = null;
	public TVLiveInfo()
	{
		mLives = new ArrayList<TVLive>();
	}
	
	public void addLive(TVLive live)
	{
		mLives.add(live);
	}
	
	public void setLive(TVLive live, int index)
	{
		// Replaces an existing slot and throws IndexOutOfBoundsException unless index is below
		// count(); use addLive to grow the list.
		mLives.set(index, live);
	}
	
	public TVLive getLiveByIndex(int index)
	{
		return mLives.get(index);
	}
	
	public void RemoveAll()
	{
		mLives.clear();
	}
	
	public int count()
	{
		// The null check covers a list replaced by setmLives(null).
		return mLives  == null ? 0 : mLives.size();
	}

	public List<TVLive> getmLives() {
		return mLives;
	}

	public void setmLives(List<TVLive> mLives) {
		this.mLives = mLives;
	}
	
}
