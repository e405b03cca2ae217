/*
 * Holds the progress state of one TV download and forwards each new percentage to a shared
 * progress handler, storing it in DownloadUtil.DOWNLOADING_TV_PER and posting a Message whose what
 * is the progress bar position and arg1 is the percentage.
 */
package com.elritia.mobiletv.download;

import android.os.Handler;
import android.os.Message;

import com.elritia.mobiletv.common.DownloadUtil;

public class TVDownloadListener {
    public static final String TAG = "TVDownloadListener";
    public static final int DOWNLOAD_ON = 1;
    public static final int DOWNLOAD_OFF = 2;
    public static final int DOWNLOAD_DONE = 3;
    
    private String mFileName = null;
    // download progress bar position
    private int position = -1;// 进度条位置
    private Handler mHandler;
    private int downLoadRate = 0;
	public Handler getmHandler() {
		return mHandler;
	}
	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	public String getmFileName() {
		return mFileName;
	}
	public void setmFileName(String mFileName) {
		this.mFileName = mFileName;
	}
	/**
	 * 下载百分比
	 */
	public int getDownLoadRate() {
		return downLoadRate;
	}
	/**
	 * 设置状态栏任务进度条
	 * @param per_len 下载百分比
	 */
	public void setDownLoadRate(int per_len){
	      // Only values from 1 to 100 that differ from the last one get through, so calls with 5,
	      // 5, 6 send two messages and 0 sends none.
	      if(0<per_len&&this.downLoadRate!=per_len&&per_len<=100)
	      {
	    	  this.downLoadRate = per_len;
	    	  
	          DownloadUtil.DOWNLOADING_TV_PER=per_len;

			// 更新进度
			setmHandler(DownloadUtil.mProgressHandler);
			if (mHandler != null) {
				Message m = new Message();
				// The position stays -1 unless setPosition was called.
				m.what = this.position;// 进度条位置
				m.arg1 = per_len;
				mHandler.sendMessage(m);
		   }
	      }
	}
}
