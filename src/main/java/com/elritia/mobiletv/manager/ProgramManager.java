/*
 * Loads one channel's program list for one date, reading a serialized copy cached on the SD card
 * and, when that is absent or empty, fetching it through JSONUtils and caching any non-empty
 * result. A lazily created singleton gives access; the queue limits, state enum, task lists and
 * task types are declared beside the loader.
 */
package com.elritia.mobiletv.manager;

import android.os.AsyncTask;
import android.widget.TextView;

import com.elritia.mobiletv.common.Constant;
import com.elritia.mobiletv.common.GloabApplication;
import com.elritia.mobiletv.common.JSONUtils;
import com.elritia.mobiletv.common.SerializeUtil;
import com.elritia.mobiletv.common.Util;
import com.elritia.mobiletv.entity.Program;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ProgramManager {

	private static ProgramManager instance;
	
	/** 任务队列的最大值 */
	public static final int MaxQueueSize = 15;
	/** 最多同时运行的线程数 */
	public static final int MaxRunSize = 10;
	  
	/* 程序运行的几个状态 */
	static enum State {
		/** 停止 */
		STOP,
		/** 正在运行 */
		RUNNING,
		/** 恢复 */
		RUSUME,
		/** 暂停 */
		PAUSE,
		/** 启动 */
		START
	}
	
	/** 自毁时间  */
	public static int Keep_Alive = 1;
	/** 任务队列 */
	private final static List<Runnable> queueList = new ArrayList<Runnable>();
	/** 正在运行的线程 */
	private final static List<Runnable> runningList = new ArrayList<Runnable>();
	
	private GloabApplication mApp;
	
	
	
	public static ProgramManager getInstance() {
		if (instance == null) {
			synchronized (ProgramManager.class) {
				if (instance == null) {
					instance = new ProgramManager();
				}
			}
		}
		return instance;
	}
	
	
	/**获取节目单*/
	private List<Program> getProgramList(String channelId,String currentDate){
		// Cache layout is one directory per date under TV_LIVE_PROGRAM, holding one file named by
		// channel id.
		String vilePath = Constant.TV_LIVE_PROGRAM+currentDate;
		SerializeUtil<List<Program>> serializeUtil = new SerializeUtil<List<Program>>();
		List<Program> programList = null;
		if(Util.hasSDCard()){
			File backFile = new File(vilePath);
			if(backFile.exists()){
				File historyFile = new File(backFile, channelId);
				if (historyFile.exists()) {
					programList = serializeUtil.readObject(historyFile.getPath());
				}
			}
		}
		// An empty cached list counts as a miss, so it is fetched again rather than returned.
		if(programList ==null||programList.size()==0){
			// Start and end date are both currentDate, so only that single day is requested.
			programList = JSONUtils.getDatesProgramList(channelId, currentDate, currentDate, mApp);
			// Nothing is written when the fetch returns null or empty or no SD card is present, so
			// the method may still return null.
			if(programList !=null && programList.size()>0 &&Util.hasSDCard()){
				File saveDirFile = new File(vilePath);
				if (!saveDirFile.exists())
					saveDirFile.mkdirs();
				serializeUtil.writeObject(programList, vilePath+"/"+channelId);
			}
		}
		return programList;
	}
	
	
	
	class TaskItem{
		TextView textView;
		String id;
		Thread thread;
	}
	
	
	class LoadProgramTask extends AsyncTask<TaskItem, Void, Void>{

		@Override
		protected Void doInBackground(TaskItem... params) {
			return null;
		}
		
	}
}
