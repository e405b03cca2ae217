package com.elritia.mobiletv.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads an image from memory, then from its file under the given directory on storage, then from
 * the network (saving it to that file), and hands it to the callback on the UI thread.
 */
public class ImageDownloader {
	private final Map<String, SoftReference<Bitmap>> memCache = new HashMap<String, SoftReference<Bitmap>>();

	public void imageDownload(final String url, final ImageView imageView, final String sdSubDir,
			final Activity activity, final OnImageDownload callback, final ProgressBar progressBar) {
		if (url == null || url.length() == 0) {
			return;
		}
		Bitmap cached = null;
		synchronized (memCache) {
			SoftReference<Bitmap> ref = memCache.get(url);
			cached = ref == null ? null : ref.get();
		}
		if (cached != null) {
			callback.onDownloadSucc(cached, url, imageView);
			return;
		}
		Constant.mExecutorPool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url, sdSubDir);
				if (bitmap == null) {
					return;
				}
				synchronized (memCache) {
					memCache.put(url, new SoftReference<Bitmap>(bitmap));
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						callback.onDownloadSucc(bitmap, url, imageView);
					}
				});
			}
		});
	}

	private Bitmap load(String url, String sdSubDir) {
		File file = null;
		if (Util.hasSDCard()) {
			File dir = new File(Environment.getExternalStorageDirectory() + sdSubDir);
			dir.mkdirs();
			file = new File(dir, String.valueOf(url.hashCode()));
			if (file.exists()) {
				Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
				if (bitmap != null) {
					return bitmap;
				}
			}
		}
		Bitmap bitmap = fetch(url);
		if (bitmap != null && file != null) {
			try {
				FileOutputStream out = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
			} catch (Exception e) {
				DebugUtil.debug("image not saved: " + e);
			}
		}
		return bitmap;
	}

	/** The image at url, or null when it cannot be had. */
	static Bitmap fetch(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			conn.disconnect();
			return bitmap;
		} catch (Exception e) {
			DebugUtil.debug("image not loaded: " + url);
			return null;
		}
	}
}
