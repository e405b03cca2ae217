/*
 * Finds the programme airing now on a channel and hands its title to a callback for a tagged
 * TextView. analysis() either shows a title kept in program_caches or queues a MyAsyncTask under
 * the channel id in both map and uuidList. One Execute thread at a time starts queued tasks newest
 * first, starting another only while fewer than 15 are counted as running. Each task reads the
 * day's programme list from a per-date cache file or downloads it, saves it, records the server
 * timestamp and picks the current entry. onPostExecute reports the result and removes the task,
 * and Execute exits once map is empty.
 */
package com.elritia.mobiletv.common;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.TextView;

import com.elritia.mobiletv.entity.ChannelTimestamp;
import com.elritia.mobiletv.entity.Program;
import com.elritia.mobiletv.sqlite.LiveListService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import org.melvetor.danmaku.util.TimeFormat;

public class PlayAnalysis {

	private String date;

	private GloabApplication mApp;

	/**
	 * Tasks keyed by channel id, from queueing until removeTaskFormMap drops them; while an entry
	 * exists no second task is made for that channel.
	 */
	private HashMap<String, MyAsyncTask> map = new HashMap<String, MyAsyncTask>();
	/**
	 * Channel ids whose tasks have not started yet; Execute takes the last one added, so the
	 * newest request runs first.
	 */
	private List<String> uuidList = new ArrayList<String>();
	/**
	 * Last title found per channel id; only successful lookups are stored here.
	 */
	private Map<String, String> program_caches = new HashMap<String, String>();

	/**
	 * When true, Execute starts no further tasks but keeps polling and does not exit while tasks
	 * remain in map.
	 */
	private Boolean needStop = false;
	private Boolean isRunning = false;
	private Integer runningThread = 0;

	/**
	 * Static so that only one GetServerStamp runs at a time; GetServerStamp clears it when its
	 * fetch ends.
	 */
	private static boolean isLoadStamp = false;
	
	public void setNeedStop(Boolean needStop) {
		this.needStop = needStop;
	}


	private static PlayAnalysis instance;

	/**
	 * Lazily built singleton. Only the first activity passed in is used, and only for its
	 * Application, so later activities do not change mApp.
	 */
	public static PlayAnalysis getInstance(Activity mActivity) {
		if (instance == null) {
			instance = new PlayAnalysis(mActivity);
		}
		return instance;
	}

	public PlayAnalysis(Activity mActivity) {
		mApp = ((GloabApplication) mActivity.getApplication());
		// The cache directory and the schedule request both use the date, which each analysis
		// call takes again.
		date = TimeFormat.forMatDate();
	}

	/**
	 * Type false lets a cached title be shown at once, while type true skips the cache and asks
	 * for a task. Both paths need the view's tag to equal channel_id, so a view now tagged for
	 * another channel is left alone, and needCreateNewTask skips a channel whose task is still in
	 * map.
	 */
	public void analysis(String channel_id, TextView mTextView, OnPlayAnalysis analysis,
			boolean type) {
		date = TimeFormat.forMatDate();
		// Called before either branch, so it can start the server timestamp fetch even when a
		// cached title is shown.
		boolean isneedUpdate = checkIsNeedUpdate(channel_id);
		String cur_program = program_caches.get(channel_id);
		if (!type && cur_program != null && mTextView != null
				&& channel_id.equals(mTextView.getTag())) {
			mTextView.setText(cur_program);
		} else if (mTextView != null
				&& channel_id.equals(mTextView.getTag())
				&& channel_id != null) {
			if (needCreateNewTask(mTextView)) {
				DebugUtil.debug("添加任务计算当前节目，频道ID" + channel_id);
				MyAsyncTask task = new MyAsyncTask(channel_id, mTextView,
						isneedUpdate, analysis);
				if (mTextView != null) {
					synchronized (map) {
						map.put(channel_id, task);
						uuidList.add(channel_id);
						// isRunning is set and cleared under the map lock, so at most one Execute
						// thread drains the queue.
						if (!isRunning) {
							isRunning = true;
							Execute execute = new Execute();
							execute.start();
						}
					}
				}
			}
		}
	}

	private boolean needCreateNewTask(TextView mTextView) {
		boolean b = true;
		if (mTextView != null) {
			String curr_task_uuid = (String) mTextView.getTag();
			if (isTasksContains(curr_task_uuid)
					) {
				b = false;
			}

		}
		return b;
	}

	private boolean isTasksContains(String uuid) {
		boolean b = false;
		if (map != null && map.get(uuid) != null) {
			b = true;
		}
		return b;
	}

	class Execute extends Thread {

		public Execute() {

		}

		@Override
		public void run() {
			while (true) {
				boolean idle = true;
				try {
					synchronized (map) {
						// Started tasks stay in map until removed, so the thread lives until the
						// last result is reported.
						if (map.size() == 0) {
							isRunning = false;
							break;
						}
						if (uuidList.size() > 0 && runningThread < 15
								&& !needStop) {
							idle = false;
							// Example: with A, B, C queued in that order, C starts first, then B,
							// then A.
							String uuid = uuidList.get(uuidList.size() - 1);
							MyAsyncTask task = map.get(uuid);
							uuidList.remove(uuid);
							task.execute();
							// runningThread is guarded by the same lock as the map and the list.
							runningThread++;
						}
					}
					// Nothing was started (queue empty, 15 running, or needStop set), so wait 600
					// ms before checking again.
					if (idle) {
						try {
							Thread.sleep(600);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				} catch (RejectedExecutionException e) {
					e.printStackTrace();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Decrements only when an entry is present, so a second call for the same id leaves
	 * runningThread unchanged.
	 */
	private void removeTaskFormMap(String uuid) {
		synchronized (map) {
			if (uuid != null
					&& map != null
					&& map.get(uuid) != null) {
				map.remove(uuid);
				runningThread--;
			}
		}
	}

	/**
	 * Compares the formatted times as strings, so the format must sort the same way as time; both
	 * bounds are strict, so a programme starting exactly now does not match. Any exception yields
	 * null, the same as no match.
	 */
	private Program analysisProgram(List<Program> list) {
		try {
			String currentTime = TimeFormat.formatSystemCurrentTime();

			for (Program program : list) {
				if (program.getPlayTime().compareTo(currentTime) < 0
						&& program.getPlayEndTime().compareTo(currentTime) > 0) {
					return program;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private class MyAsyncTask extends AsyncTask<String, Void, Program> {

		private String channelId;
		private boolean isNeedUpdate = false;
		private TextView mTextView;
		private OnPlayAnalysis analysis;

		public MyAsyncTask(String uuid, TextView mTextView, boolean needUpdate,
				OnPlayAnalysis analysis) {
			this.mTextView = mTextView;
			this.channelId = uuid;
			this.analysis = analysis;
			this.isNeedUpdate = needUpdate;
		}

		/**
		 * The cache file is read only when an SD card is present and checkIsNeedUpdate found no
		 * change; otherwise, or when the file is missing or empty, the list is downloaded for the
		 * single day in date.
		 */
		@Override
		protected Program doInBackground(String... params) {
				if (channelId != null) {
							String path = Constant.TV_LIVE_PROGRAM + date;
							SerializeUtil<List<Program>> util = new SerializeUtil<List<Program>>();
							List<Program> programs = null;
							if (Util.hasSDCard() && !isNeedUpdate) {
								File directory = new File(path);
								if (directory.exists()) {
									File programFile = new File(directory,
											channelId);
									if (programFile.exists()) {
										programs = (List<Program>) util
												.readObject(programFile
														.getPath());

									}
								}
							}
							if (programs == null || programs.size() == 0) {
								programs = JSONUtils.getDatesProgramList(
										channelId, date,
										date, mApp);
								if (programs != null && programs.size() > 0) {
									if (Util.hasSDCard()) {
										File directory = new File(path);
										if (!directory.exists()) {
											directory.mkdirs();
										}
										util.writeObject(
												programs,
												path
														+ "/"
														+ channelId);
										// Read before updateProgramStamp, which may add a client
										// entry for this channel; read afterwards, the insert
										// branch below would never be taken for a new channel.
										boolean hasClientStamp = mApp.getClientStampMap() != null
												&& mApp.getClientStampMap().containsKey(channelId);
										updateProgramStamp(channelId);
										// Updates the stored timestamp row when the client already
										// had one and inserts it otherwise; this happens only
										// after a download written to the SD card.
										if (mApp.getServerStampMap() != null
												&& mApp.getServerStampMap()
														.get(channelId) != null) {
											if (hasClientStamp) {
												LiveListService
														.getInstance(
																mApp)
														.updateChannelTimestamp(
																mApp.getServerStampMap()
																		.get(channelId),
																1);
											} else {
												LiveListService
														.getInstance(
																mApp)
														.insertChannelTimestamp(
																mApp.getServerStampMap()
																		.get(channelId),
																1);
											}
										}
									}
								}
							}

						if (programs != null && programs.size() > 0) {
							return analysisProgram(programs);
						}
				}
			return null;
		}

		/**
		 * Runs on the main thread; a missing programme is reported with a fixed placeholder text
		 * and is not cached, so the next call looks again.
		 */
		@Override
		protected void onPostExecute(Program result) {
			super.onPostExecute(result);
			if (analysis != null) {
				if (result != null) {
					analysis.onDownloadSucc(result.getTitle(), channelId,
							mTextView);
					program_caches.put(channelId, result.getTitle());
				} else {
					analysis.onDownloadSucc("无节目单", channelId, mTextView);
				}
				removeTaskFormMap(channelId);
			}

		}
	}
	/**
	 * Example: client programme timestamp "a" and server "b" give true, as does any missing stamp
	 * or an absent or empty server map.
	 */
	private boolean checkIsNeedUpdate(String channelID) {
		boolean flag = false;
		if (mApp.getServerStampMap() != null
				&& mApp.getServerStampMap().size() > 0) {
			ChannelTimestamp client = mApp.getClientStampMap().get(channelID);
			ChannelTimestamp server = mApp.getServerStampMap().get(channelID);
			if (client == null || server == null
					|| client.getProgramTimestamp() == null
					|| server.getProgramTimestamp() == null
					|| !client.getProgramTimestamp().equals(server.getProgramTimestamp())) {// 如果为空，或者不相等，需要更新节目单
				flag = true;
			}
		} else {// 如果为空，需要去获取服务器时间戳，避免发几十个请求
			if(!isLoadStamp){
				isLoadStamp = true;
				GetServerStamp stamp = new GetServerStamp();
				stamp.execute();
			}
			flag = true;
		}
		return flag;
	}
	/**
	 * Creates a client stamp carrying the server's programme timestamp when the channel has none;
	 * exceptions, such as from a missing map, are only logged.
	 */
	private void updateProgramStamp(String channelID) {
		try {
			ChannelTimestamp client = mApp.getClientStampMap().get(channelID);
			ChannelTimestamp server = mApp.getServerStampMap().get(channelID);
			if (client == null && server != null) {
				client = new ChannelTimestamp();
				client.setChannelId(channelID);
				client.setProgramTimestamp(server.getProgramTimestamp());
				mApp.getClientStampMap().put(channelID, client);
			}
			if (client != null && server != null) {
				client.setLinkTimestamp(server.getProgramTimestamp());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Replaces the server stamp map only when a result came back, then clears isLoadStamp so a
	 * later checkIsNeedUpdate can fetch again.
	 */
	class GetServerStamp extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			Map<String, ChannelTimestamp> map = JSONUtils.parseChannelTimestampMap(mApp);
			if(map != null){
				mApp.setServerStampMap(map);
			}
			isLoadStamp = false;
			return null;
		}
		
	}
}
