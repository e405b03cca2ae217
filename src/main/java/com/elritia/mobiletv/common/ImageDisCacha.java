/*
 * Two-level cache for bitmaps keyed by URL: an in-memory LruCache sized from the app's memory
 * class, and PNG files named by the MD5 of the URL, kept in one folder on external storage or in
 * the app cache dir. saveImageBitmap puts a bitmap in memory and queues a disk write on a
 * five-thread pool; taskQueue stops a URL from being queued twice until its write ends. loadLocal
 * tries memory, then decodes the file at half size and caches it. The folder is trimmed to 25
 * files by deleting the oldest, at construction and before each write. Static helpers compute
 * BitmapFactory sample sizes.
 */
package com.elritia.mobiletv.common;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.util.LruCache;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageDisCacha {
	private static final String tag = "ImageDisCacha";
	public static final List<String> paths=new ArrayList<String>();
	/**
	 * Five threads write PNG files to disk concurrently; taskQueue is a synchronized list
	 * touched from them.
	 */
	public static final ExecutorService SERVICE = Executors.newFixedThreadPool(5);

	/**
	 * URLs whose disk write is queued or running.
	 */
	public static List<String> taskQueue = Collections.synchronizedList(new ArrayList<String>());
	private final LruCache<String, Bitmap> mMemCache;
	/**
	 * Most files the folder keeps after trimming.
	 */
	private static final int Dis_Cacha_Size = 25;
	private static ImageDisCacha instance = null;
	public static final String HotpicCachaPath="hotplay";
	
	/**
	 * Static and set by each constructor; through getInstance only the first path is used.
	 */
	public static String savefolder;

	@SuppressLint("NewApi")
	public ImageDisCacha(Context context, String path) {
		if (isSDavailable()) {
			savefolder = Environment.getExternalStorageDirectory()
					+ "/com.elritia.mobiletv/" + path;
		} else {
			savefolder = context.getCacheDir().getAbsolutePath()
					+ "/com.elritia.mobiletv/" + path;
		}
		File file = new File(savefolder);
		if (!file.exists()) {
			file.mkdirs();
		}
		// 将缓存的大小设置为内存的1/6
		final int memClass = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		// Byte budget of one sixth of the memory class: a class of 48 MB gives 1024*1024*48/6 =
		// 8388608 bytes.
		final int cacheSize = 1024 * 1024 * memClass / 6;
		Log.d(tag, "LRUCache size sets to " + cacheSize);

		mMemCache = new LruCache<String, Bitmap>(cacheSize) {
			// Entries are weighed in pixel bytes, so the limit is a byte budget; a 200x150 RGB_565
			// bitmap counts 300*150 = 45000.
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// 返回每个缓存对象占用的字节数
				return value.getRowBytes() * value.getHeight();
			}
		};
		// 清理多余的缓存文件
		clearOdlerFile();
	}

	public static boolean isSDavailable() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);// 判断sd卡是否存在
	}

	/**
	 * The first call's context and path fix the folder and cache size; later arguments are
	 * ignored.
	 */
	public static ImageDisCacha getInstance(Context context, String path) {
		if (instance == null) {
			instance = new ImageDisCacha(context, path);
		}
		return instance;
	}

	/**
	 * 保存Bitmap对象
	 * 
	 * @param mBitmap
	 */
	public void saveImageBitmap(String url, Bitmap mBitmap) {
		addBitmapToMemCache(url, mBitmap);
		saveBitmap(url, mBitmap);
	}

	/**
	 * 根据url获取缓存文件名
	 * 
	 * @param mUrl
	 * @return
	 */
	private static String getUrlFileName(String mUrl) {
		// Hex MD5 of the URL's UTF-8 bytes, 32 characters, so the same URL always maps to the same
		// file.
		String fileName = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(mUrl.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte d : digest) {
				sb.append(String.format("%02x", d & 0xff));
			}
			fileName = sb.toString();
		} catch (Exception e) {
			// If no name can be computed for the URL, the same fallback file name is used.
			fileName = "11";
			e.printStackTrace();
		}
		return fileName;
	}

	/**
	 * 保存图片文件
	 * 
	 * @param url
	 * @param mbBitmap
	 */
	public boolean saveFile(String url, Bitmap mbBitmap) {
		boolean b = false;
		// Trims before writing, so right after this write the folder can hold 26 files.
		clearOdlerFile();
		try {
			File mFile = new File(savefolder, getUrlFileName(url));
			// An existing file for the URL is replaced.
			if (mFile.exists()) {
				mFile.delete();
			}
			mFile.createNewFile();
			FileOutputStream fos = new FileOutputStream(mFile);
			b = mbBitmap.compress(Bitmap.CompressFormat.PNG, 80, fos);
			fos.flush();
			fos.close();
			// Removed only after the write, so saveBitmap ignores the same URL while its write is
			// pending.
			taskQueue.remove(url);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return b;
	}

	/**
	 * 异步将Bitmap对象保存到文件
	 * 
	 * @param key
	 * @param mBitmap
	 */
	public void saveBitmap(String key, Bitmap mBitmap) {
		// The check and the add happen under the list's lock, so two threads cannot both queue the
		// same key.
		synchronized (taskQueue) {
			if (!taskQueue.contains(key)) {
				taskQueue.add(key);
				SERVICE.submit(new SaveTask(key, mBitmap));
			}
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {
		final Bitmap bitmap = mMemCache.get(key);
		Log.d(tag, bitmap == null ? "Cache miss" : "Cache found");
		// A recycled bitmap is dropped and reported as a miss.
		if (bitmap != null && bitmap.isRecycled()) {
			mMemCache.remove(key);
			return null;
		}
		return bitmap;
	}

	public void addBitmapToMemCache(String key, Bitmap mBitmap) {
		if (key != null && mBitmap != null) {
			// An existing entry for the key is kept rather than replaced.
			if (getBitmapFromMemCache(key) == null) {
				mMemCache.put(key, mBitmap);
			}
		}
	}

	public void clear() {
		mMemCache.evictAll();
		System.gc();
	}

	class SaveTask implements Runnable {
		String url;
		Bitmap bitmap;

		public SaveTask(String url, Bitmap bitmap) {
			this.url = url;
			this.bitmap = bitmap;
		}

		@Override
		public void run() {
			saveFile(url, bitmap);
		}
	}

	/**
	 * 加载本地图片
	 * 
	 * @param mUrl
	 * @return
	 */
	public Bitmap loadLocal(String mUrl) {
		try {
			Bitmap bmp = getBitmapFromMemCache(mUrl);
			if (bmp != null) {
				return bmp;
			}
				File mFile = new File(savefolder, getUrlFileName(mUrl));
				if (mFile.exists() && mFile.isFile()) {
					FileInputStream mInputStream = new FileInputStream(mFile);
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// RGB_565 uses 2 bytes per pixel; with inSampleSize 2, a 400x300 file decodes
					// to 200x150, or 60000 bytes.
					opts.inPreferredConfig = Bitmap.Config.RGB_565;
					 // inPurgeable如为TRUE, 系统内存不足时可清除其存储像素空间。要访问像素，
				           // 可以调用isRecycled()查看，以确定原来的数据是否已被清除。inPurgeable不推荐使用
					opts.inPurgeable = true;
					opts.inInputShareable = true;
					opts.inSampleSize = 2;
					opts.inJustDecodeBounds = false;
					@SuppressWarnings("deprecation")
					Bitmap bitmap = BitmapFactory.decodeStream(mInputStream,
							null, opts);
					// Only a decoded bitmap is cached; null is returned when decoding fails.
					if (bitmap != null)
						addBitmapToMemCache(mUrl, bitmap);
					return bitmap;
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 清空缓存文件
	 */
	public static void clearDisCacha(String path) {
		// Uses the static savefolder; the path argument is not read.
		File dirFile = new File(savefolder);
		if (dirFile.exists()) {
			dirFile.delete();
		}
	}

	/**
	 * 定义将缓存的文件详缓存，当缓存的文件大于指定值时删除早期的文件；
	 */
	protected void clearOdlerFile() {
		Date datePer = null;
		File dirFile = new File(savefolder);
		if (dirFile.exists()) {
			File[] files = dirFile.listFiles();
			DebugUtil.debug(tag, "files   length  :" + files.length);
			// Trimming starts only above 25 files.
			if (files.length > Dis_Cacha_Size) {
				File fileTemp = null;
				System.out.println("filess  size :" + files.length);
				for (int i = 0; i < files.length; i++) {
					if (files[i].isFile()) {
						if (fileTemp == null) {
							fileTemp = files[i];
						} else {
							// Tracks the file with the oldest lastModified; if only one regular
							// file is found, datePer stays null and nothing is deleted.
							datePer = new Date(fileTemp.lastModified());
							Date dateTemp = new Date(files[i].lastModified());
							if (datePer.compareTo(dateTemp) > 0) {
								datePer = dateTemp;
								fileTemp = files[i];
							}
						}
					}
				}
				if (datePer == null || fileTemp == null) {
					return;
				} else {
					fileTemp.delete();
				
					// Removes one file per call and recurses until at most 25 remain.
					if (dirFile.list().length > Dis_Cacha_Size) {
						clearOdlerFile();
					}
				}
			}

		}
	}
	
	
	public static int computeSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		int initialSize = computeInitialSampleSize(options, minSideLength,
				maxNumOfPixels);

		int roundedSize;
		// Small factors round up to a power of two: 3 gives 4 and 5 gives 8.
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			// Larger factors round up to a multiple of 8: 10 gives 16.
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		DebugUtil.debug(tag, " roundedSize   = " + roundedSize);
		return roundedSize;
	}
	
	private static int computeInitialSampleSize(BitmapFactory.Options options,int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		
		// -1 means no limit; a 1000x800 image with maxNumOfPixels 200000 gives ceil(sqrt(4)) = 2,
		// and with minSideLength -1 the upper bound is 128, so 2 is returned.
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
				.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math
				.floor(w / minSideLength), Math.floor(h / minSideLength));

		// When the pixel limit needs more shrinking than the side limit allows, the pixel limit
		// wins.
		if (upperBound < lowerBound) {
			// return the larger one when there is no overlapping zone.
			return lowerBound;
		}

		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}
}
