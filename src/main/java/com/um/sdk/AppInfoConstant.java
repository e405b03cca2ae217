/*
 * Holds app-wide static settings for the SDK, all public and mutable; APP_VER copies
 * UShow.downloadParam once, when this class is first initialised, so later changes to that field
 * are not seen here.
 */
package com.um.sdk;

import android.content.Context;

import com.um.ushow.main.UShow;

/**
 * 程序信息
 */
public class AppInfoConstant {
	/** 版本号 */
	public static String APP_VER = UShow.downloadParam;
	/** 编译日期 */
	public static String APP_COMPILE_DATE = "";
	/**应用编号*/
	public static String APP_APPID = "";
	public static int APP_APPID_INT = 83886236;
	/**是否调试状态*/
	public static boolean DEBUG = false;
	/** 默认2为Android平台类型 */
	public static int TERM_TYPE = 2;
	/** 服务类型 */
	public static int SERVICE_TYPE = 0;

	/** 渠道号*/
	public static String CHANNEL_NO = "";

	 //用户id
    public static String getUserId(Context context) {
    	return "";
    }
}
