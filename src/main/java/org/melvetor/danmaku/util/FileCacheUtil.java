/*
 * Deletes program-list files dated before a cutoff and offers a recursive delete for files and
 * folders. A lazily built singleton captures the weekday text once, at construction, so
 * deleteProgramFile checks the day the instance was made, not the day of the call.
 */
package org.melvetor.danmaku.util;

import android.util.Log;

import com.elritia.mobiletv.common.Constant;
import com.elritia.mobiletv.common.DebugUtil;

import java.io.File;
import java.io.FilenameFilter;

public class FileCacheUtil {
	private CalendarUtil calendarUtil = new CalendarUtil();
	private static FileCacheUtil instance;
	private String weekofDay = calendarUtil.getStringTodayOfWeek();

	public static FileCacheUtil getInstance() {
		if (instance == null) {
			instance = new FileCacheUtil();
		}
		return instance;
	}

	public void deleteProgramFile() {
		DebugUtil.debug(" 开始 删除过期的节目单 ");
		if (!weekofDay.contains("")) {
			DebugUtil.debug(" 非周一 暂不清理 ");
			return;
		}
		File dir = new File(Constant.TV_LIVE_PROGRAM);
		// 日期早于此截止日期的节目单文件将被删除
		String enddata = calendarUtil.getDateFromWeek(-1, 0);
		if (!dir.exists()) {
			return;
		}

		File[] files = dir.listFiles(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String filename) {
				// Keeps only names with a dash; TimeFormat.getDate later parses each kept name
				// with the yyyy-MM-dd pattern.
				return filename.contains("-") ? true : false;
			}
		});
		Log.v("print", "files  size " + files.length);
		Log.v("print", "" + enddata);
		for (File file : files) {
			String name = file.getName();
			// Only strictly earlier dates are removed; a file dated on the cutoff itself stays.
			if (TimeFormat.getDate(name).compareTo(TimeFormat.getDate(enddata)) < 0) {
				delete(file);
			}
		}
	}

	public static void delete(File file) {
		if (file.isFile()) {
			file.delete();
			return;
		}
		if (file.isDirectory()) {
			File[] childFiles = file.listFiles();
			// A null (unreadable) or empty folder is deleted at once; otherwise its children go
			// first, since File.delete fails on a non-empty directory.
			if (childFiles == null || childFiles.length == 0) {
				file.delete();
				return;
			}

			for (int i = 0; i < childFiles.length; i++) {
				delete(childFiles[i]);
			}
			file.delete();
		}
	}
}
