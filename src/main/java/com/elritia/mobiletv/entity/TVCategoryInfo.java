/*
 * Collects categories and, when started as a thread, downloads an image for each category that has
 * none, then sends a message to the main handler. Categories must be added before start(), because
 * run walks the list. The handler is read only at the end of run, so it must be set before that
 * point. Each image is fetched by opening the picture string as a URL and decoding it with
 * BitmapFactory.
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

public class TVCategoryInfo extends Thread {
	private List<TVCategory> mCategories;
	private Handler mMainHandler;

	public TVCategoryInfo() {
		mCategories = new ArrayList<TVCategory>();
	}

	public Handler getmMainHandler() {
		return mMainHandler;
	}

	public void setmMainHandler(Handler mMainHandler) {
		this.mMainHandler = mMainHandler;
	}

	/**
	 * 增加一个TVCategory
	 */
	public void addCategory(TVCategory category) {
		mCategories.add(category);
	}

	/**
	 * 获取分类的个数
	 */
	public int count() {
		return mCategories.size();
	}

	/**
	 * 根据Index获取
	 */
	public TVCategory getCategroyByIndex(int index) {
		return mCategories.get(index);
	}

	public void run() {
		int count = 0;
		for (TVCategory category : mCategories) {
			// A shared exit flag is checked before each category so loading stops early; the
			// handler is still messaged after the break.
			if (DownloadUtil.isExit)
				break;
			// Categories that already hold a bitmap are skipped, so a second run only fetches
			// missing images.
			if (category.get_image() == null) {
				try {
					URL myFileUrl = new URL(category.get_picture());
					Bitmap temp = BitmapFactory.decodeStream(myFileUrl.openStream());
					if( temp != null )
					{
						DebugUtil.debug("CategoryImageSize", "height is "+ temp.getHeight() + "---width is " + temp.getWidth());
					}
					// decodeStream returns null for data it cannot decode, so the image can stay
					// null and is fetched again on a later run.
					category.set_image(temp);
					count++;
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		if (mMainHandler != null) {
			// Message code 0 with no payload marks the end of the pass; it does not tell how many
			// images loaded.
			mMainHandler.sendEmptyMessage(0);
		}
	}
}
