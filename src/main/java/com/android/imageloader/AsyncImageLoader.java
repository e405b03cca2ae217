/*
 * Loads bitmaps for URLs through two caches: a static map of soft references in memory, and one
 * file per URL in a cache directory. That directory is on external storage, or in the app's cache
 * directory when external storage is not mounted. loadBitmapAsync answers from memory when it can;
 * otherwise it queues a DownloadTask, which calls loadBitmap to fetch the file if it is absent,
 * decode it and fill the memory map. cacheDir and memoryCache are static, so all instances share
 * them, and each load method resolves cacheDir again before building a file path.
 */
package com.android.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class AsyncImageLoader {

	/**
	 * Maps a URL string to a SoftReference of its Bitmap; DownloadTask writes it and
	 * loadBitmapAsync reads it, so a stored reference may return null once the collector clears
	 * it.
	 */
	public static HashMap memoryCache = new HashMap();

	Context context;

	private ThreadPoolExecutor executor;

	// cache folder path below the external storage directory
	public static final byte[] cacheFolderBytes = { 47, 100, 100, 97, 100, 47,
			115, 112, 111, 116 };

	/**
	 * Built from the bytes above with the platform default charset and appended straight to the
	 * external storage path, with no separator added in code.
	 */
	private static String cacheFolderName = new String(cacheFolderBytes);

	public AsyncImageLoader(Context context) {

		this.context = context;

		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			cacheDir = new File(Environment.getExternalStorageDirectory()
					.getPath()
					+ cacheFolderName);
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
		} else {
			cacheDir = context.getCacheDir();
		}

		LinkedBlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<Runnable>();
		// With an unbounded LinkedBlockingQueue, ThreadPoolExecutor never adds threads beyond the
		// single core thread, so queued downloads run one at a time in submission order.
		executor = new ThreadPoolExecutor(1, 50, 180, TimeUnit.SECONDS,
				taskQueue);

	}

	/**
	 * Static and shared with the static openCachedStream, so whichever call resolves it last sets
	 * the directory for every instance.
	 */
	private static File cacheDir = null;

	/**
	 * Recycles each live, not yet recycled bitmap before dropping its entry, so no view may draw
	 * one of those bitmaps after this runs.
	 */
	public static void clearMemoryCache() {
		try {
			int index = 0;
			if (memoryCache != null && !memoryCache.isEmpty()) {

				Iterator iter = memoryCache.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry entry = (Map.Entry) iter.next();
					Object key = entry.getKey();
					SoftReference ref = (SoftReference) entry.getValue();
					Bitmap bitmap = (Bitmap) ref.get();

					if (null != bitmap && !bitmap.isRecycled()) {
						String msg = "recyledBitmap cache " + index;
						AppFilter.debugLog();

						bitmap.recycle();
						index++;
					}

					// Removing through the iterator avoids a ConcurrentModificationException while
					// walking the entry set.
					iter.remove();
				}

				memoryCache.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the whole directory named by the literal below under external storage, or the app
	 * cache directory when external storage is not mounted; failures are only printed.
	 */
	public static void clearDiskCache(Context context) {
		try {
			File cacheDir = null;
			if (Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED)) {
				cacheDir = new File(Environment.getExternalStorageDirectory()
						.getPath()
						+ "/ddad");
			} else {
				cacheDir = context.getCacheDir();
			}

			AppFilter.deleteDirectory(cacheDir.getAbsolutePath());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void downloadImage(String urlStr, File file) {
		try {
			AppFilter.downloadFile(context, urlStr, file);

			AppFilter.debugLog();
		} catch (Exception e) {
			// Removing whatever was left at the target path makes the exists() checks in
			// loadBitmap and prefetchImage try the download again on the next call.
			if (file.exists()) {
				file.delete();
			}
			Log.e("AsyncImageLoader", e.toString() + " img download error "
					+ urlStr);
		}

	}

	/**
	 * Returns a stream over the cached file for the URL, or null when it cannot be opened; the
	 * caller owns the stream and has to close it.
	 */
	public static InputStream openCachedStream(Context context, String urlStr) {
		FileInputStream input = null;
		try {
			if (Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED)) {
				if (cacheDir == null) {
					cacheDir = new File(Environment
							.getExternalStorageDirectory().getPath()
							+ cacheFolderName);
				}
				if (!cacheDir.exists()) {
					cacheDir.mkdirs();
				}
			} else {
				cacheDir = context.getCacheDir();
			}

			String fileName = toCacheFileName(urlStr);
			File f = new File(cacheDir, fileName);
			input = new FileInputStream(f);
		} catch (Exception e) {
			e.printStackTrace();

		}
		return input;
	}

	private static String toCacheFileName(String urlString) {
		if (urlString == null) {
			throw new RuntimeException("Null url passed in");
		} else {
			return "" + urlString.replaceAll("[.:/,%?&=]", "@").replaceAll("[@]@", "@");
		}
	}

	/**
	 * Blocks the caller while downloadImage runs, so it belongs off the main thread; it returns
	 * null for a null or empty URL, for an undecodable file, or after any caught exception.
	 */
	public final Bitmap loadBitmap(Context context, String urlStr) {
		Bitmap bitmap = null;

		try {
			if (urlStr == null || "".equals(urlStr)) {
				return bitmap;
			}

			String fileName = toCacheFileName(urlStr);

			if (Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED)) {
				if (cacheDir == null) {
					cacheDir = new File(Environment
							.getExternalStorageDirectory().getPath()
							+ cacheFolderName);
				}
				if (!cacheDir.exists()) {
					cacheDir.mkdirs();
				}
			} else {
				cacheDir = context.getCacheDir();
			}

			File f = new File(cacheDir, fileName);

			// Downloads only when nothing exists at the path; an existing entry is treated as the
			// cached copy.
			if (!f.exists() && !f.isDirectory()) {
				downloadImage(urlStr, f);
			} else {

				AppFilter.debugLog();
				
			}
			// Also runs after a failed download; decodeFile then returns null, because the file
			// was deleted or never written.
			bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Returns a usable bitmap at once on a memory hit. Otherwise it returns null and queues a
	 * download whose result goes to an ImageHandler built on the main looper, which hands it to
	 * the callback.
	 */
	public final Bitmap loadBitmapAsync(String urlStr, ImageCallback callback) {

		Bitmap bitmap = null;

		if (memoryCache != null && memoryCache.containsKey(urlStr)) {
			SoftReference ref = (SoftReference) memoryCache.get(urlStr);
			bitmap = (Bitmap) ref.get();

			if (null != bitmap && !bitmap.isRecycled()) {
				return bitmap;
			}
		}

		Looper mainLooper = context.getMainLooper();
		ImageHandler handler = new ImageHandler(this, mainLooper, callback,
				urlStr);
		// Each miss queues its own task; requests for the same URL are not merged.
		executor.execute(new DownloadTask(this, urlStr, callback, handler));

		return bitmap;
	}

	// downloads the image into the disk cache without decoding it
	public final void prefetchImage(String urlStr) {
		// Uses the same directory resolution and download-if-absent step as loadBitmap, but runs
		// on the calling thread and never decodes.
		Context context = this.context;
		if (urlStr == null) {
			return;
		}
		try {
			if ("".equals(urlStr)) {
				return;
			}

			String fileName = toCacheFileName(urlStr);

			if (Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED)) {
				if (cacheDir == null) {
					cacheDir = new File(Environment
							.getExternalStorageDirectory().getPath()
							+ cacheFolderName);
				}
				if (!cacheDir.exists()) {
					cacheDir.mkdirs();
				}
			} else {
				cacheDir = context.getCacheDir();
			}

			File f = new File(cacheDir, fileName);

			if (!f.exists() && !f.isDirectory()) {
				downloadImage(urlStr, f);
			} else {
				AppFilter.debugLog();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
