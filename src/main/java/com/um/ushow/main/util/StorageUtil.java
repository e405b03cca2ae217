/*
 * Static helpers that report external storage state, its root path and its free space.
 */
package com.um.ushow.main.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public final class StorageUtil
{
	public static boolean isExternalStorageMounted()
	{
		String state = Environment.getExternalStorageState();
		// "mounted" is the value of Environment.MEDIA_MOUNTED.
		return state.equals("mounted");
	}
	
	public static String getAvailableStoragePath()
	{
		// Returns "" when storage is not mounted, and getAvailableStorageMb treats that as 0 MB.
		boolean sdCardExist = Environment.getExternalStorageState()
				.equals("mounted");
		String avaableStoragePath = "";
		if (sdCardExist)
		{
			File sdDir = Environment.getExternalStorageDirectory();
			avaableStoragePath = sdDir.getAbsolutePath();
		}
		return avaableStoragePath;
	}

	public static String getExternalStorageRootPath()
	{
		File sdDir = Environment.getExternalStorageDirectory();
		String avaableStoragePath = sdDir.getAbsolutePath();
		return avaableStoragePath;
	}
	
	public static int getAvailableStorageMb()
	{
		String path = getAvailableStoragePath();
		int availableStorage = 0;
		if (!"".equals(path))
		{
			StatFs sf = new StatFs(path);
			long blockSize = sf.getBlockSize();
			long availableBlocks = sf.getAvailableBlocks();
			// Free bytes are blockSize times availableBlocks, converted to whole MiB. For example,
			// 4096 × 262,144 blocks = 1,073,741,824 bytes, which gives 1024.
			availableStorage = (int) (blockSize * availableBlocks / 1048576L);
		}
		return availableStorage;
	}
}
