/*
 * Looks up the programme airing now on a channel and shows its title in a TextView. Each
 * WorkThread loads the day's list from a per-date cache file or downloads it, picks the current
 * entry, sends the title to the main thread through a handler and records it in mTextViews;
 * analysis() only copies a recorded title into a view. WorkThreadFactory starts the WorkThreads
 * listed in workerControlMap under activityTag while isLocked stays true, and threadCount goes up
 * on each start and down when a thread finishes its lookup.
 */
package com.elritia.mobiletv.common;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.elritia.mobiletv.entity.Program;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.melvetor.danmaku.util.TimeFormat;

public class ProgramAnalysis {

	private GloabApplication mApp;
	private static ProgramAnalysis instance;
	private Activity activity;
	private String activityTag;
	private String date;

	private static final String TAG = "ProgramAnalysis";
	/**
	 * 当前节目单
	 */
	private static final Map<String, String> mTextViews = new HashMap<String, String>();
	/**
	 * 任务对象列表
	 */
	private static final List<Runnable> workerRunnble = new ArrayList<Runnable>();
	/**
	 * 执行任务列表
	 */
	private static final Map<String, List<Runnable>> workerControlMap = new HashMap<String, List<Runnable>>();
	/**
	 * 每个Activity是否停止标识
	 */
	private static final Map<String, Boolean> locked = new HashMap<String, Boolean>();


	/**
	 * 工作线程的数目
	 */
	private static int threadCount = 0;
	/**
	 * 最大线程数目
	 */
	private static final int maxCount = 20;
	private static boolean isLocked = false;
	/**
	 * 工作线程控制标识
	 */
	private static boolean pause = false;
	private static boolean stop = false;

	/**
	 * 获取分析器实例
	 */
	public static ProgramAnalysis getInstance(Activity activity) {
		if (instance == null) {
			instance = new ProgramAnalysis(activity);
		}
		return instance;
	}

	private ProgramAnalysis(Activity activity) {
		this.activity = activity;
		mApp = (GloabApplication) activity.getApplication();
		date = TimeFormat.forMatDate();
	}

	public void pause() {
	}

	public void resume() {
	}

	public void finish() {
	}


	/**
	 * 开始执行任务
	 */
	class WorkThreadFactory extends Thread {
		public WorkThreadFactory() {
		}

		@Override
		public void run() {
			// Each pass starts every thread in the list for activityTag; once threadCount reaches
			// maxCount, each start is preceded by a one-second sleep.
			while (isLocked) {
				List<Runnable> list = workerControlMap.get(activityTag);
				if (list != null && list.size() > 0) {
					for (int i = 0; i < list.size(); i++) {

						if (threadCount >= maxCount) {
							try {
								sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						// The list must hold WorkThread instances; any other Runnable fails this
						// cast.
						WorkThread thread = (WorkThread) list.get(i);
						thread.start();
						threadCount++;
					}
				}
			}

		}
	}

	class UiObject {
		TextView textView;
		String text;
	}

	/**
	 * 分析节目单的执行任务
	 */
	class WorkThread extends Thread {
		private String tag;
		private String channelId;
		private UiObject uiObject;
		/**
		 * Tied to the main looper, so setText runs on the UI thread whichever thread builds the
		 * WorkThread.
		 */
		private Handler uihandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				UiObject uiobject = (UiObject) msg.obj;
				uiobject.textView.setText(uiobject.text);
			}
		};



		public WorkThread(String strTag, String channelId, TextView textView) {
			super();
			this.tag = strTag;
			this.channelId = channelId;
			uiObject = new UiObject();
			uiObject.textView = textView;
			// Fixed placeholder shown when no current programme is found.
			uiObject.text = "无节目单";
		}

		@Override
		public void run() {
			// locked must hold an entry for tag: a missing one fails unboxing with a
			// NullPointerException, and false skips the lookup without sending a message or
			// lowering threadCount.
			if (locked.get(tag)) {
				List<Program> list = getProgramList(channelId, date);
				Program program = analysisProgram(list);
				if (program != null) {
					uiObject.text = program.getTitle();
					synchronized (mTextViews) {
						mTextViews.put(channelId, program.getTitle());
					}

				}
				Message msg = new Message();
				msg.obj = uiObject;
				uihandler.sendMessage(msg);
				threadCount--;
			}
		}
	}

	public static void resetTask() {
	}

	/**
	 * 上层调用入口
	 * 
	 * @param textView
	 */
	public void analysis(String channelId, TextView textView) {
		// Reads only the shared map; with no recorded title the view keeps its text.
		if (mTextViews.containsKey(channelId)) {
			String text = mTextViews.get(channelId);
			if (text != null) {
				textView.setText(text);
			}
		}
	}

	public interface AnalysisProgramListener {
		public void analysisSuccess(TextView textView, String text);

		public void analysisFailed(TextView textView);
	}

	public class MyAnalysisProgramListener implements AnalysisProgramListener {

		public MyAnalysisProgramListener() {
		}

		@Override
		public void analysisSuccess(TextView textView, String text) {
			textView.setText(text);
		}

		@Override
		public void analysisFailed(TextView textView) {
			textView.setText("无节目单");
		}

	}

	/**
	 * Same strict test as elsewhere: start before now and end after now, by string order; a null
	 * or empty list gives null.
	 */
	private Program analysisProgram(List<Program> list) {
		try {
			if (list != null && list.size() > 0) {
				String currentTime = TimeFormat.formatSystemCurrentTime();
				for (Program program : list) {
					if (program.getPlayTime().compareTo(currentTime) < 0
							&& program.getPlayEndTime().compareTo(currentTime) > 0) {

						return program;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private boolean isCheckCreat() {

		return false;
	}

	/**
	 * May return null or an empty list when both the cache and the download come up empty; a
	 * downloaded list is written back only when an SD card is present.
	 */
	private List<Program> getProgramList(String channelId, String currentDate) {
		String path = Constant.TV_LIVE_PROGRAM + currentDate;

		SerializeUtil<List<Program>> util = new SerializeUtil<List<Program>>();
		List<Program> programs = null;
		if (Util.hasSDCard()) {
			File directory = new File(path);
			if (directory.exists()) {
				File programFile = new File(directory, channelId);
				if (programFile.exists()) {
					programs = (List<Program>) util.readObject(programFile.getPath());

				}
			}
		}
		if (programs == null || programs.size() == 0) {
			programs = JSONUtils.getDatesProgramList(channelId, currentDate, currentDate, mApp);
			if (programs != null && programs.size() > 0) {
				if (Util.hasSDCard()) {
					File directory = new File(path);
					if (!directory.exists()) {
						directory.mkdirs();
					}
					util.writeObject(programs, path + "/" + channelId);

				}
			}
		}
		return programs;
	}

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
		}
	};

}
