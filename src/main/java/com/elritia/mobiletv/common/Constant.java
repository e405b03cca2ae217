package com.elritia.mobiletv.common;

import android.os.Environment;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Values shared by the whole app: decrypt modes, the app's directories on storage, screen data
 * and flags.
 */
public class Constant {
	/** Decrypt modes of StringEncrypter: EN for ASCII replies, CN for Chinese ones. */
	public static int EN = 1;
	public static int CN = 2;

	/** The app's own directory on storage. */
	private static final String APP_DIR = Environment.getExternalStorageDirectory()
			+ "/com.elritia.mobiletv";

	/** Programme lists, one file per date (and channel). */
	public static String TV_LIVE_PROGRAM = APP_DIR + "/program/";
	public static String LOCAL_PATH_SOURCE_DIR = APP_DIR + "/source/";
	public static String LOCAL_PATH_DOWNLOAD = APP_DIR + "/download";
	public static String FILEDATAPATH = APP_DIR + "/images";

	/** Screen class 1 to 3 (up to 2 is a small screen) and size in pixels. */
	public static int SCREEN = 2;
	public static int SCREENWIDTH = 480;
	public static int SCREENHEIGHT = 800;

	public static int TEXT_COLOR = 0xffffffff;
	public static int ICON_FLAG = 0;

	public static boolean isExit = false;
	/** True from arming a booking's alarm until its notification is shown. */
	public static boolean isFirstAlarm = false;

	public static ExecutorService mExecutorPool = Executors.newFixedThreadPool(5);
	public static ExecutorService mExecutorService = Executors.newFixedThreadPool(5);

	/** Guards the writes to the database. */
	public static final Object writeLock = new Object();

	/** The id of the item parsed last. */
	public static String idValue;

	public static void setIdValue(String id) {
		idValue = id;
	}
}
