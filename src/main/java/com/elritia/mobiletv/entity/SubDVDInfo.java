/*
 * List of SubDVD entries that doubles as a loader thread: run downloads the image for each entry
 * whose image is null and stops early when DownloadUtil.isExit is set. It posts what=0 to the
 * Handler only if it finished without that flag.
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

public class SubDVDInfo extends Thread{
	public static final String TAG = "SubDVDInfo";
	private Handler mHandler = null;
	private List<SubDVD> mList = new ArrayList<SubDVD>();
	
	public Handler getmHandler() {
		return mHandler;
	}

	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}
	
	public List<SubDVD> getSubDVDs() {
		return mList;
	}

	public void addSubDVD(SubDVD live){
		mList.add(live);
	}
	
	/**
	 * Appends the other list's entries by reference in order; count() bounds the loop because
	 * getSubDVDByIndex does not check ranges.
	 */
	public void addSubDVDInfo(SubDVDInfo info) {
		for (int i = 0; i < info.count(); i++) {
			mList.add(info.getSubDVDByIndex(i));
		}
	}
  
	/**
	 * No bounds check: any index outside 0..count()-1 throws IndexOutOfBoundsException rather than
	 * returning null.
	 */
	public SubDVD getSubDVDByIndex(int i){
		return mList.get(i);	
	}
	
	/**
	 * 获取个数
	 * @return
	 */
	public int count(){
		return mList.size();
	}

	public void setSubDVDs(List<SubDVD> a){
		mList = a;
	}

	@Override
	public void run() {
	for(SubDVD dvd: mList )
	{
		if(	DownloadUtil.isExit)
			break;
		
		 if(dvd.get_image() == null)
		 {
			Bitmap bitmap = null;
			String urlString = dvd.getImageUrl();
			
			
			try {
				URL url = new URL(urlString);
				bitmap = BitmapFactory.decodeStream(url.openStream());
			} catch (MalformedURLException e) {
				e.printStackTrace();
				DebugUtil.debug("TVVideoInfo_run", "error url");
			} catch (IOException e) {
				e.printStackTrace();
				DebugUtil.debug("TVVideoInfo_run", "error resource");
			}
			// A failed download stores null, so the next run tries this entry again.
			dvd.set_image(bitmap);
		 }
	 }
	if( mHandler  != null && ! DownloadUtil.isExit)
		mHandler.sendEmptyMessage(0);
	}

}
