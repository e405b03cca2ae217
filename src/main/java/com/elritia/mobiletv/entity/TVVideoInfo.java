/*
 * Holds one page of videos plus further TVVideoInfo pages appended with addVideoInfo, and presents
 * them as one indexed sequence: its own videos first, then each sub-page's videos in order. The
 * current page number comes from the count of appended pages. When started as a thread, it fetches
 * missing thumbnails for its own videos only, messages the handler, then sets Constant.ICON_FLAG.
 */
package com.elritia.mobiletv.entity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.elritia.mobiletv.common.Constant;
import com.elritia.mobiletv.common.DebugUtil;
import com.elritia.mobiletv.common.DownloadUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 媒体资源列表子项实体类
 */
public class TVVideoInfo extends Thread {
	// 包含的TVVideo列表
	private List<TVVideo> videos = null;
	private int totalPage = 0;
	private int offsetSize = 0;

	private Handler mHandler;
	private List<TVVideoInfo> mSubVideoInfoes;

	public Handler getmHandler() {
		return mHandler;
	}

	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	public TVVideoInfo() {
		videos = new ArrayList<TVVideo>();
		mSubVideoInfoes = new ArrayList<TVVideoInfo>();
	}

	public List<TVVideo> getVideos() {
		return videos;
	}

	public int getOffsetSize() {
		return offsetSize;
	}

	public void setOffsetSize(int offsetSize) {
		this.offsetSize = offsetSize;
	}

	public void setVideos(List<TVVideo> videos) {
		this.videos = videos;
	}

	public int getCurrentPage() {
		// With no appended pages this is 1; after one addVideoInfo it is 2.
		return mSubVideoInfoes.size() + 1;
	}

	public void setCurrentPage(int currentPage) {
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	/**
	 * Recursive, so the total includes pages nested inside sub-pages.
	 */
	public int getVideoCount() {
		int count = videos.size();
		for (TVVideoInfo v : mSubVideoInfoes) {
			count += v.getVideoCount();
		}
		return count;
	}

	/**
	 * 将video添加到集合中
	 */
	public void addVideo(TVVideo video) {
		videos.add(video);
	}

	/**
	 * 获取特定序号的Video
	 */
	public TVVideo getVideoByIndex(int index) {
		// Example: 10 own videos and sub-pages holding 5 and 8. Index 12: 12 is not below 10, so
		// subtract 10 to get 2, and 5 > 2 gives the first sub-page's item 2. Index 16: 16 minus 10
		// is 6, 6 minus 5 is 1, and 8 > 1 gives the second sub-page's item 1. Indexes past the
		// total return null, while negative ones reach videos.get and throw.
		TVVideo video = null;
		int temp = videos.size();
		if (temp <= index) {
			for (TVVideoInfo v : mSubVideoInfoes) {
				// Subtracts the size of the block just passed, first the own list and then each
				// earlier sub-page, before testing the next one.
				index -= temp;
				temp = v.getVideoCount();
				if (temp > index) {
					video = v.getVideoByIndex(index);
					break;
				}
			}
		} else {
			video = videos.get(index);
		}
		return video;

	}

	/**
	 * 移除video
	 */
	public void removeVideo(TVVideo video) {
		// Only this object's own list is changed; videos in sub-pages stay.
		videos.remove(video);
	}

	/**
	 * 移除所有video
	 */
	public void clearVideo() {
		videos.clear();
	}

	public void addVideoInfo(TVVideoInfo addVideoInfo) {
		mSubVideoInfoes.add(addVideoInfo);
	}

	public void run() {
		int count = 0;
		for (TVVideo video : videos) {
			// The exit flag ends the loop early; the handler message and ICON_FLAG still follow.
			if (DownloadUtil.isExit)
				break;
			if (video.get_image() == null) {
				String pic = video.get_imageURL();
				// A null URL skips the video without counting it, and its image stays null.
				if (pic == null) {
					DebugUtil.debug("TVVideoInfo_run", "error url is null");
					continue;
				}
				DebugUtil.debug("TVVideoInfo_run", "PIC:" + pic);
				Bitmap temp = null;
				URL myFileUrl = null;
				DebugUtil.debug("++++++++++++++++++", pic);
				try {
					myFileUrl = new URL(pic);
					InputStream is = myFileUrl.openStream();
					try {
						temp = BitmapFactory.decodeStream(is);
					} finally {
						// Closes the stream even if decoding throws.
						is.close();
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
					DebugUtil.debug("TVVideoInfo_run", "error url" + pic);
				} catch (IOException e) {
					e.printStackTrace();
					DebugUtil.debug("TVVideoInfo_run", "error resource");
				}
				// Also runs after a failure, leaving the image null so a later run tries again.
				video.set_image(temp);
				count++;
			}
		}
		if (mHandler != null) {
			DebugUtil.debug("TVVideoInfo_run", "sendEmptyMessage");
			mHandler.sendEmptyMessage(0);
		}

		// Set after the message is posted, so the handler may run before the flag becomes 1.
		Constant.ICON_FLAG = 1;

	}

}
