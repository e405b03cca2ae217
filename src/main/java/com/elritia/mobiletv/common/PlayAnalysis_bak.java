/*
 * Works out, for each channel uuid, the title of the programme playing now and shows it in a
 * TextView whose tag holds that uuid. analysis() reuses the text cached in playCaches or queues a
 * MyAsyncTask in map and uuidList. An Execute thread starts those tasks newest first, at most 15
 * at a time, and pauses 600 ms whenever it cannot start one or needStop is set. Each task loads
 * the schedule from a local serialized file or the network, picks the current programme, caches
 * the text, reports it through OnPlayAnalysis and then leaves map, which lets Execute end once map
 * is empty.
 */
package com.elritia.mobiletv.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.widget.TextView;

import com.elritia.mobiletv.entity.Program;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

public class PlayAnalysis_bak {

	private static PlayAnalysis_bak instance;
	private static GloabApplication mApp;
	
	/**
	 * map holds queued and running tasks by uuid, while uuidList holds only uuids not yet started;
	 * map's lock also guards runningThread.
	 */
	private HashMap<String, MyAsyncTask> map = new HashMap<String, MyAsyncTask>();// 任务线程列队
	private List<String> uuidList = new ArrayList<String>();
	
	/**
	 * Holds the last computed text per uuid: a title, "无节目单", or "" after a failed load.
	 */
	private Map<String,String> playCaches = new HashMap<String,String>();

	/**
	 * While true, Execute starts nothing and only sleeps.
	 */
	private Boolean needStop=false;
	private Boolean isRunning=false;
	private Integer runningThread=0;

	public void setNeedStop(Boolean needStop) {  this.needStop=needStop; }

	// 单例
	public static PlayAnalysis_bak getInstance(Activity mActivity) {
		// Only the first call creates the instance and stores that activity's application in mApp;
		// later activities are ignored.
		if (instance == null) {
			mApp = (GloabApplication) mActivity.getApplication();
			instance = new PlayAnalysis_bak();
		}
		return instance;
	}

	public void analysis(String uuid, TextView mTextView, OnPlayAnalysis analysis, boolean recalculate) {
		String currPlay=playCaches.get(uuid);
		// Cached text is used only when no recalculation is asked for and the view's tag still
		// equals uuid, so a view now showing another channel is left alone.
		if(!recalculate && currPlay!=null && mTextView!=null && uuid.equals(mTextView.getTag())) {
			mTextView.setText(currPlay);
		} else if (mTextView!=null && uuid!=null && uuid.equals(mTextView.getTag()) && needCreateNewTask(mTextView)) {
			DebugUtil.debug("添加任务计算当前节目，频道ID" + uuid);
			MyAsyncTask task = new MyAsyncTask(uuid, mTextView, analysis);
			if (mTextView!=null) {
				synchronized (map) {
					map.put(uuid, task);
					uuidList.add(uuid);
				}
				// Starts a single Execute thread; later calls only add to the queue it drains.
				if (!isRunning) {
					isRunning=true;
					new Execute().start();
				}
			}
		}
	}

	class Execute extends Thread {
		@Override
		public void run() {
			// map also holds running tasks, so the thread keeps looping until every started task
			// has removed itself.
			while (map.size() > 0) {
				try {
					if (uuidList.size() > 0 && runningThread<15 && !needStop) {
						MyAsyncTask task;
						synchronized (map) {
							// Takes the last uuid, so the most recent request runs first.
							String uuid = uuidList.get(uuidList.size() - 1);
							task = map.get(uuid);
							uuidList.remove(uuid);
						}
						task.execute();
						// runningThread is a boxed Integer that is replaced on ++ and --, so it
						// is updated under the map lock.
						synchronized (map) {
							runningThread++;
						}
					} else {
						try {
							Thread.sleep(600);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				} catch (RejectedExecutionException e) {
					e.printStackTrace();
				}
			}
			isRunning = false;
		}
	};

	private class MyAsyncTask extends AsyncTask<String, Void, String> {

		private TextView mTextView;
		private String uuid;
		private OnPlayAnalysis analysis;

		public MyAsyncTask(String uuid,TextView mTextView, OnPlayAnalysis analysis) {
			super();
			this.mTextView = mTextView;
			this.uuid = uuid;
			this.analysis = analysis;
		}

		@Override
		protected String doInBackground(String... params) {
			String data = "";
			if (uuid != null) {
				try {
					List<Program> mProgramList = null;
					if(mProgramList==null) {
						// With an SD card the locally serialized list is tried first; a missing or
						// empty one falls back to the network.
						if(Util.getInstance().hasSDCard()) {
							SerializeUtil<List<Program>> util = new SerializeUtil<List<Program>>();
							mProgramList = util.readObject(Constant.TV_LIVE_PROGRAM + uuid);
							if(mProgramList==null || mProgramList.size()<=0) {
								mProgramList = null;
								// 加载节目单
								for (int i = 0; i < 3 && mProgramList == null; i++) {
									mProgramList = JSONUtils.parseProgram("http://video.tvguide.example/p/tv/plays/:channel_id/:device.json".replace(":device", "1").replace(":channel_id", uuid));
								}
							}else {
								DebugUtil.debug("从本地加载节目列表,size:" + mProgramList.size() + " UUID:" + uuid);
							}
						}else {
							// 加载节目单
							for (int i = 0; i < 3 && mProgramList == null; i++) {
								mProgramList = JSONUtils.parseProgram("http://video.tvguide.example/p/tv/plays/:channel_id/:device.json".replace(":device", "1").replace(":channel_id", uuid));
							}
							DebugUtil.debug("从网络加载节目列表 UUID：" + uuid);
						}
					}
					
					// A list still null caches "", so a later analysis call shows empty text
					// instead of reloading, unless recalculate is set.
					if (mProgramList == null) {
						playCaches.put(uuid, data);
						DebugUtil.debug("加载节目单失败 UUID：" + uuid);
						return data;
					} else if (mProgramList.size() == 0) {
						data = "无节目单";
						playCaches.put(uuid, data);
						DebugUtil.debug("暂无节目单 UUID：" + uuid);
						return data;
					} else {
						data = calculate(mProgramList);
						// If the stored list has no programme for now, the schedule is fetched
						// once more from the network and calculated again.
						if(data.equals("无节目单")) {// 重新加载节目单再计算
							mProgramList = null;
							data = "";
							// 加载节目单
							for (int i = 0; i < 3 && mProgramList == null; i++) {
								mProgramList = JSONUtils.parseProgram("http://video.tvguide.example/p/tv/plays/:channel_id/:device.json".replace(":device", "1").replace(":channel_id", uuid));
							}
							if (mProgramList == null) {
								playCaches.put(uuid, data);
								DebugUtil.debug("加载最新节目单失败 UUID：" + uuid);
								return data;
							} else if (mProgramList.size() == 0) {
								data = "无节目单";
								playCaches.put(uuid, data);
								DebugUtil.debug("暂无最新节目单 UUID：" + uuid);
								return data;
							}
							DebugUtil.debug("从网络加载节目列表 UUID:" + uuid);
							data = calculate(mProgramList);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Also reached after an exception, caching whatever data held at that point.
			playCaches.put(uuid, data);
			return data;
		}

		@SuppressLint("SimpleDateFormat")
		private String calculate (List<Program> mProgramList) {
			// Picks today's entry with the latest start time not after now, whatever the list
			// order. With entries at 08:00, 12:00 and 20:00 and the time 13:30, it returns the
			// 12:00 title. Times compare as strings, which works because HH:mm:ss is zero-padded.
			String data = "";
			try {
				SimpleDateFormat sfDate = new SimpleDateFormat("yyyy-MM-dd");
				SimpleDateFormat sfTime = new SimpleDateFormat("HH:mm:ss");
				String curTime = sfTime.format(new Date());
				String curDate = sfDate.format(new Date());
				Program curProgram = null;
				// 从节目列表中计算当前时间正在播放的视频
				String lastTime = "";
				for (int i = 0; i < mProgramList.size(); i++) {
					if (mProgramList.get(i).getPlayDate().equals(curDate) && mProgramList.get(i).getPlayTime().compareTo(curTime) <= 0 && (lastTime.equals("") || mProgramList.get(i).getPlayTime().compareTo(lastTime) > 0)) {
						lastTime = mProgramList.get(i).getPlayTime();
						curProgram = mProgramList.get(i);
					}
				}

				if(curProgram!=null) {
					data = curProgram.getTitle();
				} else {
					// When no entry for today starts at or before now, this returns the value that
					// doInBackground checks for.
					data = "无节目单";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return data;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			// A task is removed from map once it finishes, whether or not analysis is set.
			if (analysis != null) {
				// Runs on the UI thread, so the listener may update mTextView directly.
				analysis.onDownloadSucc(result, uuid, mTextView);
			}
			// Removes the task whatever the result, decrementing runningThread so Execute can
			// start another.
			removeTaskFormMap(uuid);
			super.onPostExecute(result);
		}
	}

	/**
	 * 新建判定条件
	 */
	private boolean needCreateNewTask(TextView mTextView) {
		if(mTextView!=null) {
			// The tag is taken as the uuid, so the view must carry a String tag.
			String curr_task_uuid=(String)mTextView.getTag();
			boolean isContains=isTasksContains(curr_task_uuid);
			return !isContains;
		} else {
			return true;
		}
	}

	private boolean isTasksContains(String uuid) {
		boolean isContains=false;
		if(map!=null && map.get(uuid)!=null) {
			isContains=true;
		}
		return isContains;
	}

	private void removeTaskFormMap(String uuid) {
		// runningThread is decremented only when the task was still in map.
		if(uuid!=null && map!=null && map.get(uuid)!=null) {
			synchronized (map) {
				map.remove(uuid);
				runningThread--;
			}
		}
	}

}
