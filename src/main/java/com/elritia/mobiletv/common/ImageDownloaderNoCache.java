package com.elritia.mobiletv.common;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * Loads an image from the network every time (for pictures that change, such as screen captures)
 * and hands it to the callback on the UI thread.
 */
public class ImageDownloaderNoCache {
	private final Handler handler = new Handler(Looper.getMainLooper());

	public void imageDownload(final String url, final ImageView imageView, final OnImageDownload callback) {
		if (url == null || url.length() == 0) {
			return;
		}
		Constant.mExecutorPool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = ImageDownloader.fetch(url);
				if (bitmap != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.onDownloadSucc(bitmap, url, imageView);
						}
					});
				}
			}
		});
	}
}
