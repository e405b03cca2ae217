/*
 * Paged collection of OriginalVideo entries that also runs as an image-loading thread. Callers
 * merge pages with addVideoInfo, track currentPage, totalPage and offsetSize, then call start() to
 * download each missing image from imgURI. Unlike the other loaders here, the Handler receives
 * what=0 after every failed download as well as once at the end, and the final message is sent
 * even when DownloadUtil.isExit stopped the loop early.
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

public class OriginalVideoInfo extends Thread{
	private Handler mHandler = null;
	private int offsetSize = 0;
	/**
	 * Pages count from 1; totalPage stays 0 until it is set.
	 */
	private int currentPage = 1;
	private int totalPage = 0;
	private List<OriginalVideo> videos = new ArrayList<OriginalVideo>();
	
	public Handler getmHandler() {
		return mHandler;
	}

	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}
	
	public List<OriginalVideo> getVideos() {
		return videos;
	}
	
	public int getOffsetSize() {
		return offsetSize;
	}
	
	public void setOffsetSize(int offsetSize) {
		this.offsetSize = offsetSize;
	}
	
	public void setVideos(List<OriginalVideo> videos) {
		this.videos = videos;
	}
	
	public int getCurrentPage() {
		return currentPage;
	}
	
	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}
	
	public int getTotalPage() {
		return totalPage;
	}
	
	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	/**
	 * 获取视频数量
	 * 
	 * @return
	 */
	public int getVideoCount() {
		return videos == null ? 0 : videos.size();
	}

	/**
	 * 添加视频
	 * 
	 * @param video
	 */
	public void addVideo(OriginalVideo video) {
		videos.add(video);
	}

	/**
	 * 设置对应位置的视频
	 * 
	 * @param index
	 * @param video
	 * @return
	 */
	public boolean setVideo(int index, OriginalVideo video) {
		// An index past the end returns false instead of throwing; a negative index still throws
		// from remove.
		if (videos.size() <= index) {
			return false;
		}

		// Removing and then inserting at the same index keeps the list length and the order of the
		// other entries, e.g. replacing index 1 of [a,b,c] gives [a,x,c].
		videos.remove(index);
		videos.add(index, video);

		return true;
	}

	/**
	 * 获取对应位置的视频
	 * 
	 * @param position
	 * @return
	 */
	public OriginalVideo getVideoByIndex(int position) {
		OriginalVideo video = null;
		int count = videos.size();
		// Negative positions pass this check and throw from get.
		if (count > position) {// 判断当前对象是否存在
			video = videos.get(position);
		}
		return video;
	}
	
	/**
	 * 移除原生视频
	 * 
	 * @param video
	 */
	public void removeVideo(OriginalVideo video) {
		// OriginalVideo defines no equals, so this removes the first occurrence of this exact
		// object and does nothing if it is absent.
		videos.remove(video);
	}
	
	public void clearVideo() {
		videos.clear();
	}
	
	/**
	 * 合并信息
	 * 
	 * @param videoInfo
	 */
	public void addVideoInfo(OriginalVideoInfo videoInfo) {
		// Null input is ignored; the other entries are appended by reference in their source
		// order.
		if(videoInfo == null){
			return;
		}
		for (int i = 0; i < videoInfo.getVideoCount(); i++) {
			videos.add(videoInfo.getVideoByIndex(i));
		}
	}
	
	@Override
	public void run() {
		int position = 0;
		for (OriginalVideo original : videos) {
			if( DownloadUtil.isExit )
			{
				break;
			}
			
			if (original.getImage() != null) {
				continue;
			}			
			String imageAddress = original.getImgURI();
			// Only null is skipped; the default empty imgURI goes on to new URL, fails there and
			// also triggers a failure message.
			if (imageAddress == null) {
				DebugUtil.debug("OriginalVideoInfo_run", "error url is null");
				continue;
			} 
			DebugUtil.debug("OriginalVideoInfo_run", "image:" + imageAddress);
			Bitmap bitmap = null;
			try {
				URL url = new URL(imageAddress);
				bitmap = BitmapFactory.decodeStream(url.openStream());
			} catch (MalformedURLException e) {
				e.printStackTrace();
				// Posting on each failure means the Handler can receive several what=0 messages in
				// a single run, before the final one.
				if (mHandler != null) {
					mHandler.sendEmptyMessage(0);
				}
					DebugUtil.debug("liveVideoInfo_run", "error url" + imageAddress);
			} catch (IOException e) {
				e.printStackTrace();
				if (mHandler != null) {
					mHandler.sendEmptyMessage(0);
				}
				
				DebugUtil.debug("liveVideoInfo_run", "error resource");
			}
			original.setImage(bitmap);
			position++;
		}
		// Sent whether or not the loop was cut short by DownloadUtil.isExit.
		if (mHandler != null) {
			DebugUtil.debug("TVVideoInfo_run", "sendEmptyMessage");
			mHandler.sendEmptyMessage(0);
		}
	}
}
