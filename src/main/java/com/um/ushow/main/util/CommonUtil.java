/*
 * Static helpers for replacing a text segment, cached date formatting, the external storage path,
 * dip-to-pixel conversion, HTTP file download and building common request parameters.
 * buildParamsUrl chains them: it reads the common URL parameters, then uses replaceBetween to swap
 * the md value for the SDK key. Date formatting reuses a Date and a SimpleDateFormat held through
 * soft references, and pixel conversion caches the display density after the first call.
 */
package com.um.ushow.main.util;

import android.content.Context;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.um.network.params.UMCommonNetworkParams;
import com.um.ushow.main.UShow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 公共工具方法.
 * 
 * 提供基本的程序运行上下文相关的便捷方法.
 * 
 */
public final class CommonUtil {
	/**
	 * 替换两个字符中间的字符
	 * 
	 * @param src
	 * @param first
	 * @param last
	 * @param repS
	 * @return
	 */
	public static String replaceBetween(String src, String first, String last,
			String repS) {
		// For "a=1&md=xyz&b=2" with "md=" and "&": start 4, the "&" is found at 6 in the substring
		// so endIndex is 10, end is 3, and "xyz" is cut out. Every occurrence of that text
		// anywhere in src is then replaced, not just this one. A missing first or last marker, or
		// a null src, throws inside the try, and src comes back unchanged.
		try {
			int startIndex = src.indexOf(first);
			int len = first.length();
			int endIndex = (src.substring(startIndex) + len)
					.indexOf(last)
					+ startIndex;
			int end = endIndex - startIndex - first.length();
			String str = src.substring(startIndex + first.length(),
					startIndex + first.length() + end);
			src = src.replace(str, repS);
		} catch (Exception e) {
		}
		return src;
	}

	private static SoftReference<Date> cachedDate;
	private static SoftReference<SimpleDateFormat> cachedFormat;

	/**
	 * 格式化时间
	 * 
	 * @param time
	 * @param format
	 *            格式
	 * @return 结果
	 */
	public static String formatDate(long time, String format) {
		Date date = null;
		// The soft references let the garbage collector reclaim both objects; a cleared reference
		// just causes a fresh one to be created and cached.
		if (cachedDate != null) {
			date = cachedDate.get();
		}
		if (date == null) {
			date = new Date();
			cachedDate = null;
			cachedDate = new SoftReference<Date>(date);
		}

		date.setTime(time);

		SimpleDateFormat formatter = null;
		if (cachedFormat != null) {
			formatter = cachedFormat.get();
		}
		if (formatter == null) {
			formatter = new SimpleDateFormat();
			cachedFormat = null;
			cachedFormat = new SoftReference<SimpleDateFormat>(formatter);
		}

		// The pattern is applied on every call because the cached formatter is shared by all
		// callers with different patterns.
		formatter.applyPattern(format);
		return formatter.format(date);
	}

	/**
	 * @return 当前外部存储路径 SD卡的存储路径
	 */
	public static String getExternalStoragePath() {
		// Returns null when external storage is not mounted, so callers must check before building
		// paths.
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState()) ? Environment
				.getExternalStorageDirectory().getPath() : null;
	}

	// 按 dipValue 换算为像素
	public static int dipToPx(Context context, float dipValue) {
		// Density is read once and cached; the -1 initial value marks it as not yet loaded. With
		// density 2.0 and dipValue 60 the result is 60 * 2.0 + 0.5, truncated to 120.
		if (density <= 0) {
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			density = metrics.density;
		}
		return (int) (dipValue * density + 0.5f);
	}

	private static float density = -1;

	/**
	 * Returns 1 on success, 404 when the server answers not found, and 0 for every other outcome.
	 */
	public static int downloadFile(String urlStr, String path) {
		try {
			// Creates the parent directories of path; a path with no separator makes substring
			// throw, which is swallowed.
			String dir = path.substring(0, path.lastIndexOf(File.separator));
			new File(dir).mkdirs();
		} catch (Exception e) {
		}
		InputStream inputStream = null;
		int result = 0;
		try {
			URL url = new URL(urlStr);
			HttpURLConnection urlConn = (HttpURLConnection) url
					.openConnection();
			// Only the connect step is limited to 10 seconds.
			urlConn.setConnectTimeout(10000);
			urlConn.setRequestMethod("GET");
			urlConn.connect();
			int responseCode = urlConn.getResponseCode();
			// Only 404 gets its own code; other error statuses usually make getInputStream throw,
			// which lands in the catch and returns 0.
			if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
				result = 404;
			} else {
				inputStream = urlConn.getInputStream();
				if (inputStream != null) {
					FileOutputStream output = new FileOutputStream(path);
					// 读取大文件
					byte[] buffer = new byte[1024];
					int hasRead = 0;
					while ((hasRead = inputStream.read(buffer)) != -1) {
						output.write(buffer, 0, hasRead);
					}
					inputStream.close();
					// Syncing forces the bytes to storage before success is reported.
					output.getFD().sync();
					output.close();
					result = 1;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			File file = new File(path);
			// A failed download deletes whatever partial file was written at path.
			file.delete();
			Logger.log("Util", "url=" + urlStr + "path = " + path);
		}
		return result;
	}

	/**
	 * 获取公共参数，并将其中的 md 参数替换为 sdk 的 key
	 * 
	 * @param context
	 * @return
	 */
	public static String buildParamsUrl(Context context) {
		UMCommonNetworkParams.initEx(context);

		String paramsUrl = UMCommonNetworkParams.getCommonUrlParams(context);

		// With params "x=1&md=abc&y=2" the value "abc" becomes UShow.sdkKey; params without "md="
		// pass through unchanged.
		paramsUrl = replaceBetween(paramsUrl, "md=", "&", UShow.sdkKey);

		return paramsUrl;
	}

}
