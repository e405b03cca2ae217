/*
 * Background thread that walks a list of ADVideo entries, downloads a bitmap for each one that has
 * none, then notifies a Handler. Callers fill the list, set the Handler and call start(). The loop
 * stops early once DownloadUtil.isExit is true, and in that case no message is sent.
 */
package com.elritia.mobiletv.entity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.elritia.mobiletv.common.DebugUtil;
import com.elritia.mobiletv.common.DownloadUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ADVideoInfo extends Thread  {
	public static final String TAG = "ADVideoInfo";
	private  List<ADVideo> mADVideolist = null;
	/**
	 * Receives an empty message with what=0 when the loop ends, unless an exit was requested.
	 */
	private Handler mHandler = null;
	public Handler getmHandler() {
		return mHandler;
	}

	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	public ADVideoInfo(){
		mADVideolist = new ArrayList<ADVideo>();
	}
			
	public List<ADVideo> getmADVideos() {
		return mADVideolist;
	}

	public void addADVideo(ADVideo live){
		mADVideolist.add(live);
	}
	
	public ADVideo getADVideoByIndex(int i){
		if (i>=mADVideolist.size())
		return null;
		else 
		return mADVideolist.get(i);
	}
	
	/**
	 * The null check only matters after setADVideos(null), because the constructor always creates
	 * a list.
	 */
	public int count(){
		if(mADVideolist==null)
			return 0;
		else 
		return mADVideolist.size();
	}

	/**
	 * Replaces the list reference without copying, so changes made through the caller's reference
	 * are what run iterates.
	 */
	public void setADVideos(List<ADVideo> a){
		mADVideolist = a;
	}

	@Override
	public void run() {

		
		for(ADVideo adv: mADVideolist)
		{
			if( DownloadUtil.isExit )
			{
				break;
			}
			
			if(adv.get_image()!=null)
			continue;
			Bitmap bitmap = null;
			String urlString = null;
			// the picture URL, when present, takes precedence over the cover
			if (adv.get_coverPic() != null && adv.get_coverPic().trim().length()>0 )
				urlString = adv.get_coverPic();
			
			if (adv.get_pictureURL()!=null && adv.get_pictureURL().trim().length()>0)
				urlString = adv.get_pictureURL();
			
			try {
				DebugUtil.debug("DVDInfo", "run:"+urlString);
				// Entries whose URLs are both null or blank are skipped and keep a null image.
				if( urlString==null || urlString.length() == 0 ){
					continue;
				}

				URL url = new URL( urlString);
				bitmap = BitmapFactory.decodeStream(url.openStream());
			} catch (MalformedURLException e) {
				e.printStackTrace();
				DebugUtil.debug("DVDInfo", "error url");
			} catch (IOException e) {
				e.printStackTrace();
				DebugUtil.debug("DVDInfo", "error resource");
			}
			// After a malformed URL or an I/O error, bitmap is still null, and decodeStream also
			// yields null for data it cannot decode, so the entry stays unloaded.
			adv.set_image(bitmap);
		}
		
		if( mHandler  != null &&  ! DownloadUtil.isExit )
			mHandler.sendEmptyMessage(0);			
		
	}

}
