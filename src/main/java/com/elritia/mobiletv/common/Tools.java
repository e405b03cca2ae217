/*
 * Helpers for finding external storage, checking whether the app's own process is running, picking
 * the list entry in effect at a given ItemDate, and formatting available and total memory for
 * display. getSDCardPath caches its result in the shared SDPATH field, and isFileExist builds its
 * path through it.
 */
package com.elritia.mobiletv.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.text.format.Formatter;

import com.elritia.mobiletv.entity.ItemDate;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Tools{
	
	/**
	 * Holds the last path found while storage was mounted, and stays null until getSDCardPath sees
	 * it mounted once.
	 */
	private static String SDPATH;
	

    /**
     * 根据设备获取得到sd卡的绝对路径
     * 
     * @return String
     */
    public static String getSDCardPath() {
        // 判断SD卡是否存在
        if (SDCardExist()) {
            SDPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
        } 
        return SDPATH;
    }

	
	public boolean isFileExist(String path,String fileName) {
		boolean flag = true;
		// The parts are joined with no separator, so path must end with one and fileName must not
		// start with one.
		File file = new File(getSDCardPath()+path+fileName);
		flag = file.exists();
		return flag;
	}
	
	
	// 验证存储卡
	public static boolean SDCardExist() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
	
	public static boolean getAppList(Context mContext) {//判断当前应用是否在运行
		boolean isList = false;
		// 期望的进程名
		ActivityManager am = (ActivityManager) 
		mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> lists = am.getRunningAppProcesses();
		for(ActivityManager.RunningAppProcessInfo info : lists)//遍历
		{  
		// Only a process whose name equals this text exactly matches, so process names that add a
		// suffix after it are not counted.
		if(info.processName.equals("com.elritia.mobiletv")){//匹配当前应用的进程名
		isList = true ;
		break;//退出循环
		} 
		}   
		return  isList;
	}
	
	
	public ItemDate getNowItemDates(ArrayList<ItemDate> list, ItemDate date)	
	{
		// Expects list sorted ascending by ItemDate.compareTo, which must return exactly -1, 0 or
		// 1, and returns the last entry not after date. For entries A<B<C and a date between B and
		// C, i=0 fails because date is not below B and i=1 returns B. A date after C returns C,
		// and a date before A or an empty list returns null.
		int length = list.size();// 初始list长度

		for (int i = 0; i < length; i++) {
			if (i + 1 < length && 
					(date.compareTo(list.get(i)) == 0 || (
							date.compareTo(list.get(i)) == 1 && date.compareTo(list.get(i + 1)) == -1))) {

				return (list.get(i));
			}else if(i+1 == length && (date.compareTo(list.get(i)) == 0 || date.compareTo(list.get(i)) == 1)){
				return (list.get(i));
			}
		}
		return null;
	}
	
	public static String getAvailMemory(Activity activity) {// 获取android当前可用内存大小 

		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);


		return Formatter.formatFileSize(activity.getBaseContext(), mi.availMem);// 将获取的内存大小规格化

	}

	public static String getTotalMemory(Activity activity) {
		String str1 = "/proc/meminfo";// 系统内存信息文件
		long initial_memory = 0;
		try {
			FileReader fileReader = new FileReader(str1);
			BufferedReader localBufferedReader = new BufferedReader(fileReader,
					8192);

			String str2 = localBufferedReader.readLine();// 读取meminfo第一行，系统总内存大小
	 
			String[] arrayOfString = str2.split("\\s+");

			// For a first line such as "MemTotal: 2048 kB", token 1 is 2048, and multiplying by
			// 1024L gives 2097152 bytes as a long.
			initial_memory = Integer.valueOf(arrayOfString[1]).intValue() * 1024L;// 获得系统总内存，单位是KB，乘以1024转换为Byte

			localBufferedReader.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
 
		return Formatter.formatFileSize(activity.getBaseContext(), initial_memory);// Byte转换为KB或者MB，内存大小规格化

}
	
}
