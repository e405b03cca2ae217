/*
 * Carries a map from SourceWeight to lists of VideoPart across a Parcel by writing the whole map
 * as one Serializable value.
 */
package com.elritia.mobiletv.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class ParcebleVideoPart implements Parcelable
{
    Map<SourceWeight, List<VideoPart>> sourcePartMap;
    
    public ParcebleVideoPart(Map<SourceWeight, List<VideoPart>> map)
    {
        sourcePartMap = map;
        
        
    }
    
    public ParcebleVideoPart()
    {
        
    }
    
    @Override
    public int describeContents()
    {
        return 0;
    }
    
    public Map<SourceWeight, List<VideoPart>> getSourcePartMap()
    {
        return sourcePartMap;
    }
    
    public void setSourcePartMap(Map<SourceWeight, List<VideoPart>> sourcePartMap)
    {
        this.sourcePartMap = sourcePartMap;
    }
    
    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // The map, its keys, its lists and their VideoPart items all go through Java
        // serialization, so any piece that is not serializable makes the write fail.
        out.writeSerializable((Serializable)this.sourcePartMap);
    }
    
    public static final Parcelable.Creator<ParcebleVideoPart> CREATOR = new Parcelable.Creator<ParcebleVideoPart>()
    {
        @Override
        @SuppressWarnings("unchecked")
        public ParcebleVideoPart createFromParcel(Parcel in)
        {
            ParcebleVideoPart pv = new ParcebleVideoPart();
            // Reads the single value in the order writeToParcel wrote it. The cast is unchecked,
            // so wrong contents fail only when they are used.
            pv.setSourcePartMap((Map<SourceWeight, List<VideoPart>>)in.readSerializable());
            return pv;
        }
        
        @Override
        public ParcebleVideoPart[] newArray(int size)
        {
            return new ParcebleVideoPart[size];
        }
    };
    
}
