/*
 * Finds the program now airing on a TV channel and passes its title to a callback for a given
 * TextView. analysis() decides whether the channel's cached schedule is stale against server
 * timestamps. It then queues one MyAsyncTask per channel id and starts an Execute dispatcher
 * thread if none is running. The dispatcher starts queued tasks newest-first, at most 15 at once,
 * and ends when the task map is empty. Each task reads the day's schedule from the SD card cache
 * or the network, refreshes the cache and timestamps, picks the current program, and after calling
 * back removes itself from the map and frees its slot.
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.melvetor.danmaku.util.TimeFormat;

/**
 * 电视直播热播节目表解析器
 *
 */
public class HotPlayAnalysis {

	private GloabApplication mApp;
	/**
	 * Day string, taken again on every analysis() call; tasks read it when they run, and it names
	 * both the cache folder and the day requested from the server.
	 */
	private String date;//日期
	/**
	 * Keyed by channel id; holds every task that is queued or running, and is what prevents a
	 * second task for the same channel.
	 */
	private HashMap<String, MyAsyncTask> map=new HashMap<String, HotPlayAnalysis.MyAsyncTask>();//需执行的任务列表
	/**
	 * Ids not yet started; the dispatcher takes from the end of this list.
	 */
	private List<String> uuidList=new ArrayList<String>();//需要执行的任务UUID列表
	
	/**
	 * While true, the dispatcher starts no new task but keeps polling until the map empties.
	 */
	private Boolean needStop=false;
	private Boolean isRunning=false;
	/**
	 * Number of started, unfinished tasks; the dispatcher keeps it below 15.
	 */
	private Integer runningThread=0;
	/**
	 * Guards map, uuidList, isRunning and runningThread across the UI and dispatcher threads.
	 */
	private final Object lock=new Object();
	
	/**
	 * Static so that at most one GetServerStamp fetch is pending at a time; it is cleared when the
	 * fetch ends, whether or not it returned data.
	 */
	private static boolean isLoadStamp=false;
	private static HotPlayAnalysis instance;
	
	public HotPlayAnalysis(Activity mActivity) {
		mApp=(GloabApplication) mActivity.getApplication();
		date=TimeFormat.forMatDate();
	}
	
	public void setNeedStop(Boolean needStop) {
		this.needStop = needStop;
	}
	
	/**
	 * Lazily created without locking; the first caller's Activity supplies the application, and
	 * later callers' Activity is ignored. The date is taken again on each analysis call.
	 */
	public static HotPlayAnalysis getInstance(Activity mActivity){
		if(instance==null){
			instance=new HotPlayAnalysis(mActivity);
		}
		return instance;
	}
	
	public void  analysis(String uuid,TextView mTextView,OnPlayAnalysis analysis){
		date=TimeFormat.forMatDate();
		// Staleness is decided on the calling thread, before the task is queued.
		boolean isneedUpdate = checkIsNeedUpdate(uuid);//校验是否需要从服务器上检查更新
		// Goes on only while the view's tag still equals this uuid, so a view reused for another
		// channel is not given this channel's result.
		if (mTextView!=null && uuid != null && uuid.equals(mTextView.getTag())) {
			// A second call for a channel whose task is still in the map is ignored.
			if (needCreateNewTask(mTextView)) {// 如果需要创建任务
				MyAsyncTask task = new MyAsyncTask(uuid,mTextView,isneedUpdate,analysis);
				if (mTextView != null) {
					synchronized (lock) {
						map.put(uuid, task);
						uuidList.add(uuid);
						// Checked and set under the lock, so this cannot race with the dispatcher
						// clearing isRunning as it exits; otherwise a task could be queued with no
						// thread to start it.
						if(!isRunning){
							isRunning=true;
							new Execute().start();
						}
					}
				}
			}
		}
	}
	
	/**
	 * 是否需要创建任务
	 * @return
	 */
	private boolean needCreateNewTask(TextView mTextView){
		boolean b=true;
		if (mTextView != null) {
			String curr_task_uuid = (String) mTextView.getTag();// 获取该控件当前的任务标识符
			b=isTasksContains(curr_task_uuid)?false:true;
		}
		return b;
	}
	
	/**
	 * 判断当前任务列表中是否包含该任务
	 * @param uuid
	 * @return
	 */
	private boolean isTasksContains(String uuid){
		boolean b=false;
		if(map!=null && map.get(uuid)!=null){
			b=true;
		}
		return b;
	}

	/**
	 * 从任务列表中删除任务
	 */
	private void removeTaskFormMap(String channelID){
		if (channelID != null && map != null && map.get(channelID) != null) {
			// The removal and the counter update share one lock with the dispatcher thread.
			synchronized (lock) {
				map.remove(channelID);
				// Frees a slot so the dispatcher can start another queued task.
				runningThread=runningThread-1;
			}
		}
	}
	
	class Execute extends Thread{
		@Override
		public void run() {
			while(true){
				boolean started=false;
				synchronized (lock) {
					// Ends only when no task is queued or running; isRunning is cleared in the
					// same lock so the next analysis() starts a fresh dispatcher.
					if(map.size()==0){
						isRunning=false;
						break;
					}
					if(uuidList.size()>0&&runningThread<15&&!needStop){//当任务列表中有任务，且线程数量未达上限时执行
						// Newest request first: with uuidList [A, B, C], C starts first, then B,
						// then A.
						String uuid=uuidList.get(uuidList.size()-1);
						MyAsyncTask task=map.get(uuid);
						uuidList.remove(uuid);
						task.execute();
						runningThread=runningThread+1;
						started=true;
					}
				}
				// Sleeps 600 ms when nothing started (empty queue, 15 running, or stopped) to
				// avoid a busy loop.
				if(!started){
					try {
						Thread.sleep(600);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	/**
	 * 开始解析
	 */
	private class MyAsyncTask extends AsyncTask<String, Void, Program>{
		private  boolean isNeedUpdate=false;
		private  String channelId;
		private  TextView mTextView;
		private  OnPlayAnalysis analysis;

		/**
		 * 构造方法
		 * @param uuid 任务唯一标识ID
		 * @param mTextView	显示的控件
		 */
		public MyAsyncTask(String uuid,TextView mTextView,boolean flag,OnPlayAnalysis analysis) {
			this.mTextView = mTextView;
			channelId=uuid;
			this.analysis=analysis;
			isNeedUpdate=flag;
		}
		
		@Override
		protected Program doInBackground(String... params) {
			if(channelId!=null){
				// One cache folder per day, with one file per channel id inside it.
				String path=Constant.TV_LIVE_PROGRAM+date;
				List<Program> programList=null;
				SerializeUtil<List<Program>> serial=new SerializeUtil<List<Program>>();//序列化工具类
					// The cache is skipped when the schedule is stale or there is no SD card,
					// which forces a network load.
					if(Util.hasSDCard()&&!isNeedUpdate){//如果具有sd卡，且不需要更新
						File file=new File(path);
						if(file.exists()){//文件夹存在
							file=new File(file, channelId);
							if(file.exists()){
								programList=serial.readObject(file.getPath());// 读取本地缓存文件
							}
						}
					}
				
				// Reached on a stale schedule, a missing cache file or an empty cached list.
				if(programList==null || programList.size()==0){
					//当本地文件未缓存或服务器未有数据更新时时将从网上加载节目表
					programList=JSONUtils.getDatesProgramList(channelId, date, date,mApp);// 网上加载节目表
					if(programList!=null&&programList.size()>0){
						if(Util.hasSDCard()){//有sd卡时写入本地
							File file=new File(path);
							if(!file.exists()){
								file.mkdirs();
							}
							//写入时同时更新ChannelTimestamp数据
							serial.writeObject(programList, path+"/"+channelId);
							//更新时间戳
							boolean hasClientStamp=mApp.getClientStampMap()!=null&&mApp.getClientStampMap().containsKey(channelId);
							updateProgramStamp(channelId);
							//如果需要更新的戳记不为空，则更新到数据库
							if(mApp.getServerStampMap()!=null&&mApp.getServerStampMap().get(channelId)!=null){//能从服务获取到正确的戳记
								if(hasClientStamp){//客户端已存在该戳记，更新
									LiveListService.getInstance(mApp).updateChannelTimestamp(mApp.getServerStampMap().get(channelId), 1);
								}else{//新记录，插入
									LiveListService.getInstance(mApp).insertChannelTimestamp(mApp.getServerStampMap().get(channelId), 1);
								}
							}
						}
					}
				}
				if (programList != null && programList.size() > 0) {
					// Yields null when no program spans the current time, which onPostExecute
					// reports with its fallback text.
					Program program=analysisProgram(programList);
					return program;
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Program result) {
			super.onPostExecute(result);
			if(analysis!=null){
				if(result!=null){
					analysis.onDownloadSucc(result.getTitle(), channelId, mTextView);
				}else{
					// Fallback text when the schedule could not be loaded or no program is on now.
					analysis.onDownloadSucc("无节目单", channelId, mTextView);
				}
				removeTaskFormMap(channelId);
			}
		}
	}
	
	/**
	 * 获取当前正在播放的节目
	 * @param programList
	 * @return
	 */
	private Program analysisProgram(List<Program> programList){
		try {
			String currentTime=TimeFormat.formatSystemCurrentTime();
			for(Program program:programList){//匹配当前时间的节目
				// Times are compared as strings, so their formats must sort in time order; both
				// bounds are strict, so a program that starts exactly now is not matched, and the
				// first match in list order wins.
				if(program.getPlayTime().compareTo(currentTime)<0&&program.getPlayEndTime().compareTo(currentTime)>0){
					return program;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	

	/**
	 * 判断本地客户端保存的哈希戳和服务器上的是否一致,当可以获取到服务器上的戳值且不一致时直接获取正确的缓存文件，否则交由子线程去获取
	 * @return
	 */
	private boolean checkIsNeedUpdate(String channelID){
		boolean isNeedUpdate=false;
		//1.判断当前戳记是否已从服务器上获取到
		if(mApp.getServerStampMap()!=null && mApp.getServerStampMap().size()>0){
			ChannelTimestamp mClientChannelStamp=mApp.getClientStampMap().get(channelID);
			ChannelTimestamp mServerChannelStamp=mApp.getServerStampMap().get(channelID);
			if(mClientChannelStamp==null || mServerChannelStamp==null
					||	mClientChannelStamp.getProgramTimestamp()==null || mServerChannelStamp.getProgramTimestamp()==null 
					|| !mClientChannelStamp.getProgramTimestamp().equals(mServerChannelStamp.getProgramTimestamp())){
				isNeedUpdate=true;
			}
		}else{
			// Without server stamps, one fetch is started and the channel is treated as stale, so
			// the schedule comes from the network.
			if (!isLoadStamp) {//确保只有一次异步任务被调起
				isLoadStamp=true;
				new GetServerStamp().execute();
			}
			isNeedUpdate=true;
		}
		return isNeedUpdate;
	}
	
	class GetServerStamp extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			Map<String, ChannelTimestamp>  mServerMap= JSONUtils.parseChannelTimestampMap(mApp);
			if (mServerMap != null) {
				mApp.setServerStampMap(mServerMap);
			}
			// Cleared even when the fetch returned null, so a later call retries while the server
			// map stays empty.
			isLoadStamp=false;
			return null;
		}
		
	}
	
	/**
	 * 在本地的字段缓存中更新节目表的时间戳
	 * @param channelID
	 */
	private void updateProgramStamp(String channelID){
		try {
			ChannelTimestamp clientStamp=mApp.getClientStampMap().get(channelID);
			ChannelTimestamp serverStamp=mApp.getServerStampMap().get(channelID);
			// A channel known to the server but not to the client gets a new client entry that
			// copies the server's program timestamp.
			if (clientStamp==null && serverStamp!=null) {//当表不存在而服务器上是新添的频道需构建它
				clientStamp=new ChannelTimestamp();
				clientStamp.setChannelId(channelID);
				clientStamp.setProgramTimestamp(serverStamp.getProgramTimestamp());
				mApp.getClientStampMap().put(channelID, clientStamp);
			}
			if (clientStamp!=null && serverStamp!=null) {
				// The link timestamp follows the server's program timestamp once a client entry
				// exists.
				clientStamp.setLinkTimestamp(serverStamp.getProgramTimestamp());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
