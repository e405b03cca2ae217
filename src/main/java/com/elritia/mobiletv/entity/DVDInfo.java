/*
 * Holds a list of DVD entries and, when run as a thread, downloads the cover image for each entry
 * that lacks one, then posts what=0 to the Handler. The loop aborts once DownloadUtil.isExit
 * becomes true. Nothing is posted for an empty list or after an abort.
 */
package com.elritia.mobiletv.entity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.elritia.mobiletv.common.DownloadUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DVDInfo extends Thread{

	public static final String TAG = "DVDInfo";
private  List<DVD> mDVDlist = null;
private Handler mHandler = null;
	public Handler getmHandler() {
	return mHandler;
}

public void setmHandler(Handler mHandler) {
	this.mHandler = mHandler;
}

	public DVDInfo(){
		mDVDlist = new ArrayList<DVD>();
	}
			
	public List<DVD> getDVDs() {
		return mDVDlist;
	}

	public void addDVD(DVD live){
		mDVDlist.add(live);
	}
	
	/**
	 * Appends the other instance's entries in order; the entries are shared, not copied.
	 */
	public void addDVDInfo( DVDInfo addDVDInfo) {
		for( int i=0; i<addDVDInfo.count(); i++ ) {
			mDVDlist.add(addDVDInfo.getDVDByIndex(i));
		}
	}
    
	/**
	 * Returns null for an index past the end; a negative index still reaches List.get and throws.
	 */
	public DVD getDVDByIndex(int i){
		if (mDVDlist!=null && mDVDlist.size()>i )
		return mDVDlist.get(i);
		else
			return null;
	}
	
	public int count(){
		return null==mDVDlist?0:mDVDlist.size();
		
	}

	public void setDVDs(List<DVD> a){
		mDVDlist = a;
	}

	@Override
	public void run() {
		
     if(mDVDlist != null && mDVDlist.size()>0)
     {
    	 int i=0;
    	 for(DVD dvd: mDVDlist )
    	 {
			if(	DownloadUtil.isExit)
				break;

			if(dvd.get_image() != null)
				continue;
			i++;
			Bitmap bitmap = null;
			String urlString = dvd.get_coverPic();
			
			try {
				// A malformed cover URL or a failed read is caught below and leaves the image
				// null, so the entry is retried on the next run.
				URL url = new URL(urlString);
				bitmap = BitmapFactory.decodeStream(url.openStream());
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			dvd.set_image(bitmap);
    	 }
    	 
    	 
    	 if( mHandler  != null &&  ! DownloadUtil.isExit)
    		 mHandler.sendEmptyMessage(0);
		

     }
	}

}
