/*
 * Application subclass that holds the app's shared state: channel groups, links, favourites, hot,
 * recent and user-defined channel lists, plus server lists and UI selection flags. onCreate
 * restores timestamps from SharedPreferences, reads cached server entries, and starts background
 * fetches for the backend and playback server lists. It then loads the channel tree and links from
 * the database into memory and builds the ordered mAreaLiveList. Screens read and edit these lists
 * through the getters and process/add/remove methods on this single instance. The list methods
 * rely on the user-defined group being the last entry of mAreaLiveList.
 */
package com.elritia.mobiletv.common;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.elritia.mobiletv.R;
import com.elritia.mobiletv.activity.SplashActivity;
import com.elritia.mobiletv.entity.AreaLive;
import com.elritia.mobiletv.entity.Channel;
import com.elritia.mobiletv.entity.ChannelGroup;
import com.elritia.mobiletv.entity.ChannelTimestamp;
import com.elritia.mobiletv.entity.GloabTimestamp;
import com.elritia.mobiletv.entity.LiveLink;
import com.elritia.mobiletv.entity.SourceWeight;
import com.elritia.mobiletv.entity.UserLink;
import com.elritia.mobiletv.sqlite.LiveListService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GloabApplication extends Application
{
	/**
	 * Static so any class can read the playback state without holding the Application instance.
	 */
	public static boolean isPlaying = false;

	private List<ChannelGroup> mChannelGroup;
	private Map<String, LiveLink> mLinkMap;

	private String mUmengChannel = "";

	/**
	 * Each of the favourite and recent-play lists has two flags, this one and a "Play" twin, so
	 * two consumers can each observe and clear a change independently; processRecentPlay sets both
	 * recent flags together.
	 */
	private Boolean favorChange = false;// 表示收藏频道列表改变
	private boolean recentPlayChange = false;// 最近播放
	public boolean userAddChange = false;// 自定义连接改变标志

	private Boolean favorChangePlay = false;// 表示收藏频道列表改变
	private boolean recentPlayChangePlay = false;// 最近播放
	private boolean disappear = false;

	private boolean isDisplay = false;

	/**
	 * Ordered display groups: favourites (id 10000), hot (20000), recent (30000) and user-defined
	 * (40000), each present only under the conditions checked in initializeData and the add/remove
	 * methods.
	 */
	private List<AreaLive> mAreaLiveList = new ArrayList<AreaLive>();
	private List<Channel> mRecentPlayChannel;// 最近播放频道
	private List<Channel> mDatabaseRecommendChannel;// 从频道推荐表中查询的频道
	private List<UserLink> userAddList;// 用户自定义连接

	private GloabTimestamp mGTStamp = null;// 存放在本地的频道、推荐以及节目单的时间戳

	/**
	 * Keyed by the id of a group that directly holds channels (a child area or a top group without
	 * children); groups with no channels get no key, so get() returns null for them.
	 */
	private Map<String, List<Channel>> channelMap = new HashMap<String, List<Channel>>();// 存放频道分组对应下面的频道

	private Map<String, String> mCurProgramMap = new HashMap<String, String>();

	private int channelGroupLocation = 0;// 电视频道分组默认选中的位置

	/**
	 * -1 means no channel has been picked yet.
	 */
	private int channelIndex = -1;// 在频道列表中记录点击的具体频道

	private int areaGroupLocation = 0;// 分组中跟分组对应的区域的位置

	private int mCurLinkLocation = 0;// 自定义链接当前选择的表项position

	private boolean displayAD = true;// 是否这次启动则显示广告

	/**
	 * Starts as the manifest value and is replaced by a serverList entry plus "/" each time
	 * switchProtocalHeader runs.
	 */
	private String protocol_header;// 默认可以播放频道服务器头: the server base of the manifest (SERVER_BASE)

	private boolean syncChannelGroup = false; // 是否等待基本频道分组handler更新频道Adapter
	private boolean syncChannel = false; // 是否等待基本频道handler更新频道Adapter
	private boolean syncProgram = false; // 是否等待基本节目list handler更新频道Adapter
	private boolean syncLiveLink = false; // 是否等待基本连接handler更新频道Adapter
	private boolean syncRecommend = false; // 是否等待热门频道list handler更新频道Adapter

	private boolean topGroupChange = false;// 顶级目录是否改变
	private boolean areaGroupChange = false;// 区域目录是否改变
	private Map<String, String> groupChannelChangedMap = new HashMap<String, String>();// 频道目录改变map

	private SharedPreferences mPreferences;

	private Map<String, ChannelTimestamp> serverStampMap;
	private Map<String, ChannelTimestamp> clientStampMap;

	/**
	 * Backend servers, rotated by switchProtocalHeader; the fetch thread locks on this list while
	 * replacing it.
	 */
	private List<String> serverList;
	/**
	 * Seeded with protocol_header in onCreate, then replaced by the remote list when
	 * LoadPlackbackServerList gets a non-empty answer.
	 */
	private List<String> playbackServerList;

	private int curNetType;// 网络类型

	/**
	 * Index into serverList of the server in use; wraps to 0 past the end.
	 */
	private int serverLocation = 0;// 正在使用的服务器顺序位置

	/**
	 * Loaded from the local .dat cache first, then replaced by the background fetch when that
	 * returns a non-empty map.
	 */
	private Map<String, SourceWeight> sourceWeightMap;

	@Override
	public void onCreate()
	{
		super.onCreate();

		// Must be read first: playbackServerList is seeded with it and loadServerList builds its
		// request URL from it.
		protocol_header = ManifestMetaData.getString(this, "SERVER_BASE");
		mGTStamp = new GloabTimestamp();
		mPreferences = getSharedPreferences(this.getPackageName(), MODE_PRIVATE);

		// Each stored timestamp is null when the key has never been saved.
		mGTStamp.setGroupChannelTimestamp(mPreferences.getString(
				"group_channels_updated", null));
		mGTStamp.setHotChannelTimestamp(mPreferences.getString(
				"hot_channels_updated", null));
		mGTStamp.setProgramTimestamp(mPreferences.getString(
				"plays_liveurls_updated", null));

		sendBroadcast(new Intent("com.elritia.mobiletv.activity.ShutcutIconReceive"));

		// Holds the manifest server so callers have one entry even before the remote list arrives.
		playbackServerList = new ArrayList<String>();
		playbackServerList.add(protocol_header);

		// Must run before the thread below starts, because loadLocalServer creates the serverList
		// object that the thread synchronizes on.
		loadLocalServer();

		new Thread(loadServerList).start();

		new LoadPlackbackServerList().execute();

		// Loads the database-backed lists synchronously on the main thread during startup.
		initializeData();
		initImageLoader(this.getApplicationContext(),
				"/com.elritia.mobiletv/Picture/");

		initSourceWeightMap();
	}

	/**
	 * Reads the cached map synchronously, then refreshes it on a low-priority thread; callers may
	 * see the cached map, null, or the fresh map depending on timing.
	 */
	private void initSourceWeightMap(){
		
		
		final SerializeUtil<Map<String, SourceWeight>> util=new SerializeUtil<Map<String,SourceWeight>>();
		
		// Result may be null when no cache file exists or it can't be read; getSourceWeightMap
		// then returns null until the fetch succeeds.
		sourceWeightMap = util
				.readObject(Constant.LOCAL_PATH_SOURCE_DIR
						+ "source_weight.dat");
		{
			try
			{

				Thread mWeightThread = new Thread(new Runnable()
				{
					@Override
					public void run()
					{	
						android.os.Process.setThreadPriority(10);
						Map<String, SourceWeight> weightMap = null;

						weightMap = JSONUtils
								.parseSourceList(
										"p3/video/video_sources/1.json?client_version=android_wtv_5.2.2",
										(GloabApplication) GloabApplication.this
												.getApplicationContext());
					
						
						// A null or empty reply leaves both the file and the in-memory map
						// untouched, so a failed fetch never wipes the cached weights.
						if (weightMap != null && weightMap.size() > 0)
						{
							// The cache directory is created on demand before the first write.
							File dir = new File(Constant.LOCAL_PATH_SOURCE_DIR);
							if (dir.exists() == false)
							{
								dir.mkdirs();
							}
							util.writeObject(
									weightMap,
									Constant.LOCAL_PATH_SOURCE_DIR
											+ "source_weight.dat");
							
							// Assigned only after the file write, so the field and the file hold
							// the same map.
							sourceWeightMap=weightMap;
						}
					}
				});

				mWeightThread.setPriority(Thread.MIN_PRIORITY);
				mWeightThread.start();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Configures the global ImageLoader singleton; it has to run once before any image is
	 * displayed through ImageLoader.getInstance().
	 */
	public static void initImageLoader(Context context,String cacheDisc) {
		// Disk cache lives under the app's own cache directory at the given relative path, with no
		// size limit.
		File cacheDir = StorageUtils.getOwnCacheDirectory(context, cacheDisc);
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
		builder.threadPoolSize(5);
		builder.threadPriority(Thread.NORM_PRIORITY - 2);
		builder.memoryCache(new WeakMemoryCache());
		// Decoded bitmaps kept in memory are capped at 480x800, and only one size per image URI is
		// kept because of the deny option below.
		builder.memoryCacheExtraOptions(480, 800);
		builder.denyCacheImageMultipleSizesInMemory();
		builder.diskCache(new UnlimitedDiscCache(cacheDir));
		builder.diskCacheFileNameGenerator(new HashCodeFileNameGenerator());
		// Connect timeout 10000 ms and read timeout 60000 ms for image downloads.
		builder.imageDownloader(new BaseImageDownloader(context,10000,60000));
		// LIFO makes the most recently requested images load first, which favours the rows
		// currently on screen when the user scrolls.
		builder.tasksProcessingOrder(QueueProcessingType.LIFO);
		builder.writeDebugLogs();
		builder.defaultDisplayImageOptions(initDefautOptions());
		ImageLoader.getInstance().init(builder.build());
	}
	
	/**
	 * Defaults applied to every display call that passes no options: cache in memory and on disk,
	 * scale to the exact view size, default decode options.
	 */
	private static DisplayImageOptions initDefautOptions() {
		BitmapFactory.Options options=new BitmapFactory.Options();
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.cacheInMemory(true);
		builder.cacheOnDisk(true);
		builder.decodingOptions(options);
		builder.imageScaleType(ImageScaleType.EXACTLY);
		return builder.build();
	}

	/**
	 * Builds the in-memory model from the database: the two-level group tree, channelMap, the link
	 * map, and the ordered area groups. For example, recommended ids {1,2,3} with favourite ids
	 * {2} give a hot group showing {1,3}.
	 */
	public void initializeData()
	{

		// Group id "0" selects the top level; only groups whose child indicator is 1 get their
		// child list loaded, one level deep.
		mChannelGroup = LiveListService.getInstance(this).loadChannelGroup("0");// 首先取出所有频道的顶级目录
		for (ChannelGroup pGroup : mChannelGroup)
		{// 遍历顶级目录，取出其下所有的子目录
			if (pGroup.getChildIndicator() == 1)
			{
				pGroup.setChildList(LiveListService.getInstance(this).loadChannelGroup(pGroup.getId()));
			}
		}

		DebugUtil.debug("加载频道分组完毕，共有[" + mChannelGroup.size() + "]分组");

		// Depends on mChannelGroup and the child lists set just above.
		initializeGroupChannel();

		mLinkMap = LiveListService.getInstance(this).getBatchLiveLink();
		DebugUtil.debug("加载链接完毕，共加载[" + mLinkMap.size() + "]个频道的链接");

		List<Channel> mFavorChannelList = LiveListService.getInstance(this).loadChannelFavorList();
		DebugUtil.debug("加载收藏电视频道完毕，共加载[" + mFavorChannelList.size() + "]");

		mDatabaseRecommendChannel = LiveListService.getInstance(this).loadChannelRecommendList();

		List<Channel> mDisplayRecommendChannel = new ArrayList<Channel>();
		// Filters out recommended channels already in favourites by comparing ids, so a channel
		// shows in only one of the two groups.
		for (Channel mTemp : mDatabaseRecommendChannel)
		{
			boolean isFavor = false;
			for (Channel mFavorTemp : mFavorChannelList)
			{
				if (mTemp.getId().equals(mFavorTemp.getId()))
				{
					isFavor = true;
					break;
				}
			}

			if (!isFavor)
			{
				mDisplayRecommendChannel.add(mTemp);
			}
		}

		DebugUtil.debug("推荐显示总共[" + mDatabaseRecommendChannel.size() + "]显示的有["
				+ mDisplayRecommendChannel.size() + "]");

		mRecentPlayChannel = LiveListService.getInstance(this).loadRecentPlayChannel();
		DebugUtil.debug("加载最近播放电视频道完毕，共加载[" + mRecentPlayChannel.size() + "]");

		userAddList = LiveListService.getInstance(this).loadUserAddLink();
		DebugUtil.debug("加载用户自定义连接，共加载["+userAddList.size()+"]");
		
		// Groups are appended in a fixed order (favourites, hot, recent, custom), and any empty
		// list is skipped.
		if (mFavorChannelList != null && mFavorChannelList.size() > 0)
		{
			AreaLive mFavorAreaLive = new AreaLive(mFavorChannelList);
			mFavorAreaLive.setId("10000");
			mFavorAreaLive.setName("收藏");
			mAreaLiveList.add(mFavorAreaLive);
		}

		if (mDisplayRecommendChannel != null && mDisplayRecommendChannel.size() > 0)
		{
			AreaLive mRecommendAreaLive = new AreaLive(mDisplayRecommendChannel);
			mRecommendAreaLive.setId("20000");
			mRecommendAreaLive.setName("热门");
			mAreaLiveList.add(mRecommendAreaLive);
		}

		if (mRecentPlayChannel != null && mRecentPlayChannel.size() > 0)
		{
			AreaLive mHistoryAreaLive = new AreaLive(mRecentPlayChannel);
			mHistoryAreaLive.setId("30000");
			mHistoryAreaLive.setName("最近观看");
			mAreaLiveList.add(mHistoryAreaLive);
		}
		
		// Unlike the others, the custom group is added even when its list is empty, as long as it
		// isn't null; it ends up last, which removeUserAddLink, processUserAddLink and
		// processRecentPlay rely on.
		if(userAddList!=null){
			AreaLive userAdd=new AreaLive();
			userAdd.setId("40000");
			userAdd.setName("自定义频道");
			userAdd.setUserlinkList(userAddList);
			
			mAreaLiveList.add(userAdd);
		}

		// Local per-channel timestamps, kept for comparison with serverStampMap once that is set.
		clientStampMap = LiveListService.getInstance(this)
				.getChannelTimestampMap();
	}

	/**
	 * 创建快捷方式图标
	 * 
	 * @param mapp
	 */
	protected static void createShutcutIcon(Application mapp)
	{
		// A launcher broadcast carrying the app name, an intent that opens SplashActivity, and the
		// icon; "duplicate" false asks the launcher not to add a second copy.
		Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

		// 设置标题
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, mapp.getResources()
				.getString(R.string.app_name));
		// 设置不能重复添加
		intent.putExtra("duplicate", false);

		// 这个意图要被放到快捷图标上
		// 用户按下的时候,开启此activity
		Intent shortcutIntent = new Intent(mapp.getApplicationContext(), SplashActivity.class);
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

		// 设置快捷方式图标
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, R.drawable.icon);

		mapp.sendBroadcast(intent);
	}

	/**
	 * 将每个目录下的频道放入map中
	 */
	protected void initializeGroupChannel()
	{

		// Used only for the debug total.
		int totalChannelNum = 0;

		for (ChannelGroup pGroup : mChannelGroup)
		{// 遍历顶级目录，取出其下所有的子目录

			// Group id "-1" is skipped and gets no channelMap entry.
			if (pGroup.getId().equals("-1"))
			{
				continue;
			}

			if (pGroup.getChildIndicator() == 1)
			{// 有子目录（区域）
				for (ChannelGroup mChildGroup : pGroup.getChildList())
				{
					List<Channel> mChannelList = LiveListService.getInstance(this)
							.loadChannelsByGroupId(mChildGroup.getId());
					if (mChannelList.size() > 0)
					{
						channelMap.put(mChildGroup.getId(), mChannelList);
						totalChannelNum += mChannelList.size();
					}
				}
			}
			else
			{// 没有子目录
				List<Channel> mChannelList = LiveListService.getInstance(this)
						.loadChannelsByGroupId(pGroup.getId());
				if (mChannelList.size() > 0)
				{
					channelMap.put(pGroup.getId(), mChannelList);
					totalChannelNum += mChannelList.size();
				}
			}
		}
		DebugUtil.debug("从数据库共加载[" + totalChannelNum + "]个频道");
	}

	public List<Channel> getmRecentPlayChannel()
	{
		return mRecentPlayChannel;
	}

	public void setmRecentPlayChannel(List<Channel> mRecentPlayChannel)
	{
		this.mRecentPlayChannel = mRecentPlayChannel;
	}

	/**
	 * 添加收藏频道
	 * 
	 * @param channel
	 */
	public void addFavorChannel(Channel channel)
	{
		// Creates an empty favourites group at index 0 when none exists, so the loop below always
		// has a target.
		if (!isExist(mAreaLiveList, "收藏"))
		{

			AreaLive favorAreaLive = new AreaLive();
			favorAreaLive.setId("10000");
			favorAreaLive.setName("收藏");

			mAreaLiveList.add(0, favorAreaLive);
		}

		boolean needRemoveRecommend = false;

		// In one pass, removes the channel from the hot group by id and appends it to favourites;
		// no id check is made on the favourites side, so a channel already there is appended
		// again.
		for (AreaLive mAreaLive : mAreaLiveList)
		{
			if (mAreaLive.getName().equals("热门"))
			{
				List<Channel> channels = mAreaLive.getChannelList();

				for (Channel mChannel : channels)
				{
					if (channel.getId().equals(mChannel.getId()))
					{
						// Removing inside the for-each is followed at once by break, so the
						// iterator is never advanced after the change.
						channels.remove(mChannel);
						if (channels.size() <= 0)
						{
							needRemoveRecommend = true;
						}
						break;
					}
				}

				continue;
			}

			if (mAreaLive.getName().equals("收藏"))
			{
				mAreaLive.getChannelList().add(channel);
			}
		}

		// An emptied hot group is removed in a second pass because the first loop is still
		// iterating mAreaLiveList.
		if (needRemoveRecommend)
		{
			for (AreaLive areaLive : mAreaLiveList)
			{
				if (areaLive.getName().equals("热门"))
				{
					mAreaLiveList.remove(areaLive);
					return;
				}
			}
		}
	}

	/**
	 * Reverses addFavorChannel: removes the channel from favourites, drops the favourites group if
	 * it empties, and returns the channel to hot if it is one of the database recommendations.
	 */
	public void removeFavorChannel(String channelID)
	{
		boolean needRemoveFavor = false;

		for (AreaLive mAreaLive : mAreaLiveList)
		{
			if (mAreaLive.getName().equals("收藏"))
			{
				for (Channel mTemp : mAreaLive.getChannelList())
				{
					if (mTemp.getId().equals(channelID))
					{
						mAreaLive.getChannelList().remove(mTemp);
						if (mAreaLive.getChannelList().size() <= 0)
						{
							needRemoveFavor = true;
						}
						break;
					}
				}

				break;
			}
		}

		if (needRemoveFavor)
		{
			for (AreaLive mTemp : mAreaLiveList)
			{
				if (mTemp.getName().equals("收藏"))
				{
					mAreaLiveList.remove(mTemp);
					break;
				}
			}
		}

		// Only channels in mDatabaseRecommendChannel go back to hot; the channel object added is
		// the recommendation's, not the removed favourite.
		for (Channel channel : mDatabaseRecommendChannel)
		{
			if (channel.getId().equals(channelID))
			{
				if (isExist(mAreaLiveList, "热门"))
				{
					for (AreaLive mTemp : mAreaLiveList)
					{
						if (mTemp.getName().equals("热门"))
						{
							mTemp.getChannelList().add(channel);
							break;
						}
					}
					return;
				}
				else
				{
					AreaLive mRecommendAreaLive = new AreaLive();
					mRecommendAreaLive.getChannelList().add(channel);
					mRecommendAreaLive.setId("20000");
					mRecommendAreaLive.setName("热门");
					// Keeps the hot group right after favourites: index 1 when favourites exist,
					// otherwise index 0.
					if (isExist(mAreaLiveList, "收藏"))
					{
						mAreaLiveList.add(1, mRecommendAreaLive);
					}
					else
					{
						mAreaLiveList.add(0, mRecommendAreaLive);
					}
					break;
				}
			}
		}
	}

	@Override
	public void onLowMemory()
	{
		DebugUtil.debug("系统内存即将耗尽，执行垃圾回收");
		// Only a hint to the VM; nothing cached here is released.
		System.gc();
		super.onLowMemory();
	}

	public boolean isDisplay()
	{
		return isDisplay;
	}

	public void setDisplay(boolean isDisplay)
	{
		this.isDisplay = isDisplay;
	}

	/**
	 * Parses a stored value shaped like "a,b|c,d": main servers before the "|" and backups after
	 * it. Mains are added first and backups second, each group ordered by the index list
	 * Util.getDiffNO returns for its length. The list stays empty when nothing has been stored.
	 */
	protected void loadLocalServer()
	{
		serverList = new ArrayList<String>();
		String values = mPreferences.getString("server_list", null);

		if (values != null && values.length() > 0)
		{
			String[] serverArray = values.split("\\|");

			String[] mMainArray = serverArray[0].split(",");
			String[] mBackupArray = serverArray[1].split(",");

			ArrayList<Integer> randomList = Util.getDiffNO(mMainArray.length);
			for (Integer mRand : randomList)
			{
				serverList.add(mMainArray[mRand]);
			}

			randomList = Util.getDiffNO(mBackupArray.length);
			for (Integer mRand : randomList)
			{
				serverList.add(mBackupArray[mRand]);
			}

			for (String server : serverList)
			{
				DebugUtil.error("local server===>" + server);
			}
		}
	}

	public List<String> getPlaybackServerList()
	{
		return playbackServerList;
	}

	/**
	 * Fetches the backend server list; a non-empty reply replaces serverList, otherwise the
	 * manifest SERVER_BASE is appended to whatever the local load left.
	 */
	Runnable loadServerList = new Runnable()
	{

		@Override
		public void run()
		{
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

			List<String> mServerList = JSONUtils
					.parseServerList(protocol_header + "p3/app/app_config/backend_serverlist1/0.json?client_version=android_wtv_5.2.2",
							(GloabApplication) GloabApplication.this.getApplicationContext());

			// Locks the same list object created in loadLocalServer, so the list must not be
			// reassigned elsewhere.
			synchronized (serverList)
			{
				if (mServerList != null && mServerList.size() > 0)
				{
					serverList.clear();
					serverList.addAll(mServerList);

					for (String server : serverList)
					{
						DebugUtil.error("remote server===>" + server);
					}

					return;
				}

				serverList.add(ManifestMetaData.getString(GloabApplication.this, "SERVER_BASE"));

				if (serverList == null || serverList.size() == 0)
				{
					for (String server : serverList)
					{
						DebugUtil.error("default server===>" + server);
					}
				}
			}

		}
	};

	/**
	 * Fetches the playback server list for device "1" as a comma-separated string; a null or empty
	 * reply keeps the seeded protocol_header entry.
	 */
	class LoadPlackbackServerList extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{
			String value = JSONUtils
					.parseServerConfig(
							"p3/app/app_config/server_list/:device.json?client_version=android_wtv_5.2.2".replace(
									":device", "1"),
							(GloabApplication) GloabApplication.this.getApplicationContext());

			if (value != null && value.length() > 0)
			{
				// Cleared only once a non-empty value has arrived, so the list is never left empty
				// by a failed fetch.
				playbackServerList.clear();
				String[] array = value.split(",");
				for (int i = 0; array != null && i < array.length; i++)
				{
					playbackServerList.add(array[i]);
				}
			}
			return null;
		}
	}

	/**
	 * Removes the first user link whose name matches (the link argument is not compared), then
	 * replaces the last mAreaLiveList entry with a freshly built custom group.
	 */
	public void removeUserAddLink(String name, String link)
	{

		for (int i = 0; i < userAddList.size(); i++)
		{
			String nameStr = userAddList.get(i).name;

			if (nameStr.equals(name))
			{
				userAddList.remove(i);
				break;
			}
		}

		AreaLive userAdd = new AreaLive();
		userAdd.setId("40000");
		userAdd.setName("自定义频道");
		userAdd.setUserlinkList(userAddList);

		// Overwrites by position, so the custom group must be the last entry; an empty
		// mAreaLiveList makes the index -1.
		mAreaLiveList.set(mAreaLiveList.size() - 1, userAdd);
	}

	/**
	 * Replaces any link with the same name and appends the new one at the end, so names stay
	 * unique as long as every add goes through here.
	 */
	public void processUserAddLink(String name, String link)
	{
		// 先删除同名连接，再重新添加
		removeUserAddLink(name, link);
		{
			UserLink userLink = new UserLink();
			userLink.name = name;
			userLink.link = link;
			userAddList.add(userLink);
		}

		AreaLive userAdd = new AreaLive();
		userAdd.setId("40000");
		userAdd.setName("自定义频道");
		userAdd.setUserlinkList(userAddList);

		mAreaLiveList.set(mAreaLiveList.size() - 1, userAdd);
	}

	/**
	 * 处理最近播放
	 * 
	 * @param channel
	 */
	public void processRecentPlay(Channel channel)
	{

		// Both flags are raised so each consumer notices the change independently.
		recentPlayChange = true;
		recentPlayChangePlay = true;

		boolean isExsit = false;
		// A channel already present is moved to the front, and the list length stays the same.
		for (Channel mChannel : mRecentPlayChannel)
		{
			if (mChannel.getId().equals(channel.getId()))
			{
				mRecentPlayChannel.remove(mChannel);
				isExsit = true;
				break;
			}
		}

		if (isExsit)
		{
			mRecentPlayChannel.add(0, channel);
		}
		else
		{
			// Caps the list at 20: with 20 entries, index 19 is dropped before the insert at 0, so
			// the size stays 20.
			if (mRecentPlayChannel.size() >= 20)
			{
				mRecentPlayChannel.remove(19);
			}

			mRecentPlayChannel.add(0, channel);
		}

		// The whole list is written to the database after each play, so the stored order follows
		// the in-memory one.
		LiveListService.getInstance(this).insertRecentPlayChannel(mRecentPlayChannel);

		if (!isExist(mAreaLiveList, "最近观看"))
		{
			// The new group shares mRecentPlayChannel, so later updates to the list show up in it
			// without rebuilding.
			AreaLive recentPlayAreaLive = new AreaLive(mRecentPlayChannel);
			recentPlayAreaLive.setId("30000");
			recentPlayAreaLive.setName("最近观看");

			// Inserted just before the last entry so the custom group stays last.
			mAreaLiveList.add(mAreaLiveList.size() - 1, recentPlayAreaLive);
		}
	}

	/**
	 * 返回收藏频道列表
	 * 
	 * @return 收藏频道列表，没有收藏分组时返回null
	 */
	public List<Channel> getFavorList()
	{
		List<Channel> channelList = null;
		for (AreaLive mAreaLive : mAreaLiveList)
		{
			if (mAreaLive.getName().equals("收藏"))
			{
				channelList = mAreaLive.getChannelList();
				break;
			}
		}

		return channelList;
	}

	public GloabTimestamp getmGTStamp()
	{
		return mGTStamp;
	}

	public void setmGTStamp(GloabTimestamp mGTStamp)
	{
		this.mGTStamp = mGTStamp;
	}

	public boolean isDisappear()
	{
		return disappear;
	}

	public void setDisappear(boolean disappear)
	{
		this.disappear = disappear;
	}

	public int getCurNetType()
	{
		return curNetType;
	}

	public void setCurNetType(int curNetType)
	{
		this.curNetType = curNetType;
	}

	public Boolean getFavorChange()
	{
		return favorChange;
	}

	public void setFavorChange(Boolean favorChange)
	{
		this.favorChange = favorChange;
	}

	public boolean isDisplayAD()
	{
		return displayAD;
	}

	public void setDisplayAD(boolean displayAD)
	{
		this.displayAD = displayAD;
	}

	public Map<String, LiveLink> getmLinkMap()
	{
		return mLinkMap;
	}

	/**
	 * Returns the live list, not a copy; callers see and share every later change.
	 */
	public synchronized List<AreaLive> getmAreaLiveList()
	{
		return mAreaLiveList;
	}

	public void setmAreaLiveList(List<AreaLive> mAreaLiveList)
	{
		this.mAreaLiveList = mAreaLiveList;
	}

	public List<ChannelGroup> getmChannelGroup()
	{
		return mChannelGroup;
	}

	public void setmChannelGroup(List<ChannelGroup> mChannelGroup)
	{
		this.mChannelGroup = mChannelGroup;
	}

	public boolean isRecentPlayChange()
	{
		return recentPlayChange;
	}

	public void setRecentPlayChange(boolean recentPlayChange)
	{
		this.recentPlayChange = recentPlayChange;
	}

	/**
	 * 返回从频道推荐表中查询的频道
	 */
	public List<Channel> getmDatabaseRecommendChannel()
	{
		return mDatabaseRecommendChannel;
	}

	public void setmDatabaseRecommendChannel(List<Channel> mDatabaseRecommendChannel)
	{
		this.mDatabaseRecommendChannel = mDatabaseRecommendChannel;
	}

	private Map<String, String> mProgramIdList = new HashMap<String, String>();

	/**
	 * Map from channel id to program id, filled by setmCurProgramId; a later call for the same
	 * channel overwrites the earlier id.
	 */
	public Map<String, String> getmCurPorgramId()
	{
		return mProgramIdList;
	}

	public void setmCurProgramId(String channelId, String programId)
	{
		mProgramIdList.put(channelId, programId);
	}

	public Map<String, String> getmCurProgramMap()
	{
		return mCurProgramMap;
	}

	public void setmCurProgramMap(Map<String, String> mCurProgramMap)
	{
		this.mCurProgramMap = mCurProgramMap;
	}

	public int getChannelGroupLocation()
	{
		return channelGroupLocation;
	}

	public void setChannelGroupLocation(int channelGroupLocation)
	{
		this.channelGroupLocation = channelGroupLocation;
	}

	public int getAreaGroupLocation()
	{
		return areaGroupLocation;
	}

	public void setAreaGroupLocation(int areaGroupLocation)
	{
		this.areaGroupLocation = areaGroupLocation;
	}

	public Map<String, List<Channel>> getChannelMap()
	{
		return channelMap;
	}

	public void setChannelMap(Map<String, List<Channel>> channelMap)
	{
		this.channelMap = channelMap;
	}

	public int getmCurLinkLocation()
	{
		return mCurLinkLocation;
	}

	public void setmCurLinkLocation(int mCurLinkLocation)
	{
		this.mCurLinkLocation = mCurLinkLocation;
	}

	/**
	 * Linear scan matching by display name, not id; returns false for an empty list.
	 */
	protected boolean isExist(List<AreaLive> mList, String name)
	{
		boolean isExsit = false;
		for (AreaLive areaLive : mList)
		{
			if (areaLive.getName().equals(name))
			{
				isExsit = true;
				break;
			}
		}

		return isExsit;
	}

	public Boolean getFavorChangePlay()
	{
		return favorChangePlay;
	}

	public void setFavorChangePlay(Boolean favorChangePlay)
	{
		this.favorChangePlay = favorChangePlay;
	}

	public boolean isRecentPlayChangePlay()
	{
		return recentPlayChangePlay;
	}

	public void setRecentPlayChangePlay(boolean recentPlayChangePlay)
	{
		this.recentPlayChangePlay = recentPlayChangePlay;
	}

	public void resetProtocel()
	{

	}

	/**
	 * 切换服务器，用来播放TV
	 */
	public void switchProtocalHeader()
	{
		DebugUtil.error("切换旧服务器：" + protocol_header);

		if (serverList != null && serverList.size() > 0)
		{
			serverLocation++;
			if (serverLocation >= serverList.size())
			{
				serverLocation = 0;
			}

			protocol_header = serverList.get(serverLocation) + "/";
		}

		DebugUtil.error("切换新服务器：" + protocol_header);
	}

	public String getProtocol_header()
	{
		return protocol_header;
	}

	public boolean isSyncChannelGroup()
	{
		return syncChannelGroup;
	}

	public void setSyncChannelGroup(boolean syncChannelGroup)
	{
		this.syncChannelGroup = syncChannelGroup;
	}

	public boolean isSyncChannel()
	{
		return syncChannel;
	}

	public void setSyncChannel(boolean syncChannel)
	{
		this.syncChannel = syncChannel;
	}

	public boolean isSyncProgram()
	{
		return syncProgram;
	}

	public void setSyncProgram(boolean syncProgram)
	{
		this.syncProgram = syncProgram;
	}

	public boolean isSyncLiveLink()
	{
		return syncLiveLink;
	}

	public void setSyncLiveLink(boolean syncLiveLink)
	{
		this.syncLiveLink = syncLiveLink;
	}

	public boolean isSyncRecommend()
	{
		return syncRecommend;
	}

	public void setSyncRecommend(boolean syncRecommend)
	{
		this.syncRecommend = syncRecommend;
	}

	public boolean isTopGroupChange()
	{
		return topGroupChange;
	}

	public void setTopGroupChange(boolean topGroupChange)
	{
		this.topGroupChange = topGroupChange;
	}

	public boolean isAreaGroupChange()
	{
		return areaGroupChange;
	}

	public void setAreaGroupChange(boolean areaGroupChannge)
	{
		this.areaGroupChange = areaGroupChannge;
	}

	public Map<String, String> getGroupChannelChangedMap()
	{
		return groupChannelChangedMap;
	}

	/**
	 * Null until setServerStampMap is called; nothing in this class assigns it.
	 */
	public Map<String, ChannelTimestamp> getServerStampMap()
	{
		return serverStampMap;
	}

	public Map<String, ChannelTimestamp> getClientStampMap()
	{
		return clientStampMap;
	}

	public void setServerStampMap(Map<String, ChannelTimestamp> serverStampMap)
	{
		this.serverStampMap = serverStampMap;
	}

	public int getChannelIndex()
	{
		return channelIndex;
	}

	public void setChannelIndex(int channelIndex)
	{
		this.channelIndex = channelIndex;
	}

	public String getmUmengChannel()
	{
		return mUmengChannel;
	}

	public void setmUmengChannel(String mUmengChannel)
	{
		this.mUmengChannel = mUmengChannel;
	}

	public Map<String, SourceWeight> getSourceWeightMap()
	{
		return sourceWeightMap;
	}

	public void setSourceWeightMap(Map<String, SourceWeight> sourceWeightMap)
	{
		this.sourceWeightMap = sourceWeightMap;
	}

}
