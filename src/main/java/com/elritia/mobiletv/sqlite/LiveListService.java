/*
 * Local SQLite store for the TV client: favourite and recently played channels, favourite films
 * and drama series, recently played videos, per-channel timestamps, live stream links, programme
 * guides, scheduled subscriptions in subscribeTV, channel groups with their stamps, channel lists,
 * recommended channels, drama playback progress and user-added links. Callers share one instance
 * from getInstance, and each method gets the writable database, begins a transaction, runs its
 * statements and, in finally, marks the transaction successful, ends it and passes the database
 * and any cursor to dbTvAdapter.closeDb. Every method that changes rows holds Constant.writeLock
 * while it does so. Of the methods that only read, just the subscribeTV ones take that lock. No
 * method throws: each catches Exception and logs it, so failures show up as empty, partial, null
 * or zero results.
 */
package com.elritia.mobiletv.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.elritia.mobiletv.common.Constant;
import com.elritia.mobiletv.common.DebugUtil;
import com.elritia.mobiletv.entity.Channel;
import com.elritia.mobiletv.entity.ChannelGroup;
import com.elritia.mobiletv.entity.ChannelTimestamp;
import com.elritia.mobiletv.entity.GetWeekDate;
import com.elritia.mobiletv.entity.GroupChannelTimestamp;
import com.elritia.mobiletv.entity.Image;
import com.elritia.mobiletv.entity.LinkDetail;
import com.elritia.mobiletv.entity.LinkInfo;
import com.elritia.mobiletv.entity.LiveLink;
import com.elritia.mobiletv.entity.Program;
import com.elritia.mobiletv.entity.UserLink;
import com.elritia.mobiletv.entity.VideoDetail;
import com.elritia.mobiletv.widget.TitleData;
import com.elritia.mobiletv.widget.TvSubscribeData;
import com.elritia.mobiletv.widget.WellTvSubscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** *
 *  业务封装
 */
public class LiveListService{

	/**
	 * Shared instance created on the first getInstance call with whatever Context that call
	 * passed; later calls get the same object whatever context they pass.
	 */
	private static LiveListService mDBService;
	/**
	 * Holds the database helper: every method gets its handle through getSqLiteDatabase and
	 * returns it, together with any cursor, through closeDb in its finally block.
	 */
	private DBTvAdapter dbTvAdapter;

	/**
	 * In-memory count of subscriptions, changed only by saveTV, deleteTV and the setter; it is
	 * never reloaded from subscribeTV, so it starts at 0 for each instance and counts only changes
	 * made through that instance.
	 */
	private int tvCount = 0;
	/**
	 * Only set and read through its accessors here; no query or write in this class touches it.
	 */
	private int videoCount = 0;

	/**
	 * Public, so code can build extra instances that bypass getInstance, each with its own adapter
	 * and its own counters.
	 */
	public LiveListService(Context context){
		this.dbTvAdapter = new DBTvAdapter(context);
	}
	
	public DBTvAdapter getDbTvAdapter(){
		return dbTvAdapter;
	}
	
	/**
	 * Lazy check-then-create; once mDBService is set, the argument is ignored.
	 */
	public static LiveListService getInstance(Context mContext){
		if(mDBService == null){
			mDBService = new LiveListService(mContext);
		}
		return mDBService;
	}

	public int getTvCount() {
		return tvCount;
	}

	public void setTvCount(int tvCount) {
		this.tvCount = tvCount;
	}
	
	public int getVideoCount(){
		return videoCount;
	}
	
	public void setVideoCount(int videoCount){
		this.videoCount = videoCount;
	}
	
	/**
	 * Synchronized on this object, so only one thread at a time asks the adapter for the writable
	 * handle; the statements run afterwards are ordered by Constant.writeLock instead.
	 */
	public synchronized SQLiteDatabase getSqLiteDatabase(){
		return dbTvAdapter.getWritableDatabase();
	}
	
	/** *
	 *  语句解释：delete from 表名 where 条件;  
	 * @param channeluuid
	 */
	public void deleteChannelFavor(String channeluuid){
		
		// Deletes every favourite row whose channel_favor_id equals channeluuid; an id with no row
		// changes nothing and still logs success.
		SQLiteDatabase mSQLiteDatabase = null;
		try {
			// Like every write in this class, the handle is fetched and used while holding
			// Constant.writeLock, so two writers going through this class never run their
			// statements at the same time.
			synchronized (Constant.writeLock) {
				mSQLiteDatabase = getSqLiteDatabase();
				mSQLiteDatabase.beginTransaction();
				mSQLiteDatabase.execSQL("delete from table_favor_channel where channel_favor_id=?;", new Object[]{channeluuid});
				DebugUtil.debug("W.TV", "删除收藏电视频道成功，频道ID["+channeluuid+"].");
			}
		} catch (Exception e) {
			DebugUtil.debug("W.TV", "删除收藏电视频道失败，频道ID["+channeluuid+"].");
		}finally{
			// The null check covers the case where getSqLiteDatabase itself threw, leaving no
			// handle and no transaction to end.
			if(mSQLiteDatabase != null){
				mSQLiteDatabase.setTransactionSuccessful();
				mSQLiteDatabase.endTransaction();
			}
			// There is no cursor for a plain delete, so null goes in the cursor slot.
			dbTvAdapter.closeDb(mSQLiteDatabase, null);
		}
	}
	
	/**
	 * Reads every favourite channel in the table's default row order into Channel objects; no rows
	 * gives an empty list, and a failure partway gives the channels built before it.
	 */
	public List<Channel> loadChannelFavorList(){
		List<Channel> mFavorList = new ArrayList<Channel>();
		SQLiteDatabase mSQLiteDatabase = null;
		Cursor mCursor = null;

		try {
			mSQLiteDatabase = getSqLiteDatabase();
			// Reads also run inside a transaction, and the same begin, mark successful, end and
			// close sequence is used by every method in the class.
			mSQLiteDatabase.beginTransaction();
			mCursor = mSQLiteDatabase.query("table_favor_channel", null,null, null, null, null, null);
			
			Channel c = null;
			if(mCursor != null){
				// On an empty cursor moveToFirst leaves the cursor after the last row, so
				// isAfterLast is true at once and the body never runs.
				for(mCursor.moveToFirst();!mCursor.isAfterLast();mCursor.moveToNext()){
					c = new Channel();
					// Columns are looked up by name; a name missing from the table gives index -1,
					// the getter throws, and the catch ends the loop with whatever was read so
					// far.
					String channel_id = mCursor.getString(mCursor.getColumnIndex("channel_favor_id"));
					String channel_name = mCursor.getString(mCursor.getColumnIndex("channel_favor_name"));
					String image_url = mCursor.getString(mCursor.getColumnIndex("channel_favor_imageurl"));
					int playback = mCursor.getInt(mCursor.getColumnIndex("channel_favor_playback"));
					c.setId(channel_id);
					c.setName(channel_name);
					c.setPlayback(playback);
					// Channel keeps its picture as an Image, so the stored URL string is wrapped
					// in a new Image for each row.
					Image image = new Image();
					image.setUrl(image_url);
					c.setImage(image);
					mFavorList.add(c);
				}
			}
		} catch (Exception e) {
			DebugUtil.debug("W.TV", "加载收藏电视频道失败");
		}finally{
			if(mSQLiteDatabase != null){
				mSQLiteDatabase.setTransactionSuccessful();
				mSQLiteDatabase.endTransaction();
			}
			dbTvAdapter.closeDb(mSQLiteDatabase, mCursor);
		}
		// Runs after finally whether or not the query failed, so the count logged is simply the
		// list size returned.
		DebugUtil.debug("W.TV", "加载收藏电视频道成功，数量["+mFavorList.size()+"]");
		return mFavorList;
	}
	
	/**
	 * Adds one favourite row without checking for an existing row with the same id, so repeated
	 * calls can store the same channel more than once unless the table forbids it; a null
	 * getImage() throws before insert and nothing is written.
	 */
	public void insertChannelFavor(Channel favor){
		SQLiteDatabase mSQLiteDatabase = null;
		try {
			synchronized (Constant.writeLock) {
				mSQLiteDatabase = getSqLiteDatabase();
				mSQLiteDatabase.beginTransaction();
				ContentValues values = new ContentValues();
				values.put("channel_favor_id", favor.getId());
				values.put("channel_favor_name", favor.getName());
				values.put("channel_favor_imageurl", favor.getImage().getUrl());
				values.put("channel_favor_playback",favor.getPlayback());
				mSQLiteDatabase.insert("table_favor_channel", null, values);
				DebugUtil.debug("W.TV", "插入收藏频道成功"+favor.toString()+"]");
			}
		} catch (Exception e) {
			e.printStackTrace();
			DebugUtil.debug("W.TV", "插入收藏频道失败，频道ID"+favor.toString()+"]");
		}finally{
			if(mSQLiteDatabase != null){
				mSQLiteDatabase.setTransactionSuccessful();
				mSQLiteDatabase.endTransaction();
			}
			dbTvAdapter.closeDb(mSQLiteDatabase, null);
		}
	}
	
	/**
	 * Replaces the whole recent-play table: all old rows are deleted, then one row per channel is
	 * inserted in list order, in one transaction under the write lock. An empty list leaves the
	 * table empty; a null list throws after the delete has already run.
	 */
	public void insertRecentPlayChannel(List<Channel> recentList){
		SQLiteDatabase mSQLiteDatabase = null;
		try {
			synchronized (Constant.writeLock) {
				mSQLiteDatabase = getSqLiteDatabase();
				mSQLiteDatabase.beginTransaction();
				
				mSQLiteDatabase.execSQL("DELETE FROM table_recentplay_channel;");
				
				for (Channel recent : recentList) {
					ContentValues values = new ContentValues();
					values.put("channel_recentplay_id", recent.getId());
					values.put("channel_recentplay_name", recent.getName());
					values.put("channel_recentplay_imageurl", recent.getImage().getUrl());
					values.put("channel_recentplay_playback", recent.getPlayback());
					mSQLiteDatabase.insert("table_recentplay_channel", null, values);
				}
				DebugUtil.debug("W.TV", "插入最近播放频道成功，总共："+recentList.size()+"]");
			}	
		} catch (Exception e) {
			e.printStackTrace();
			DebugUtil.debug("W.TV", "插入最近播放失败，总共："+recentList.size()+"]");
		}finally{
			if(mSQLiteDatabase != null){
				mSQLiteDatabase.setTransactionSuccessful();
				mSQLiteDatabase.endTransaction();
			}
			dbTvAdapter.closeDb(mSQLiteDatabase, null);
		}
	}
	
	/**
	 * Same mapping as loadChannelFavorList but over the recent-play table and its
	 * channel_recentplay_ columns, returning an empty list when nothing is stored.
	 */
	public List<Channel> loadRecentPlayChannel(){
		List<Channel> mRecentPlayList = new ArrayList<Channel>();
		SQLiteDatabase mSQLiteDatabase = null;
		Cursor mCursor = null;
		try {
			mSQLiteDatabase = getSqLiteDatabase();
			mSQLiteDatabase.beginTransaction();
			mCursor = mSQLiteDatabase.query("table_recentplay_channel", null, null, null, null, null, null);
			Channel c = null;
			if(mCursor != null){
				for(mCursor.moveToFirst(); !mCursor.isAfterLast();mCursor.moveToNext()){
					c = new Channel();
					String channel_id = mCursor.getString(mCursor.getColumnIndex("channel_recentplay_id"));
					String channel_name = mCursor.getString(mCursor.getColumnIndex("channel_recentplay_name"));
					String image_url = mCursor.getString(mCursor.getColumnIndex("channel_recentplay_imageurl"));
					int playback = mCursor.getInt(mCursor.getColumnIndex("channel_recentplay_playback"));
					c.setId(channel_id);
					c.setName(channel_name);
					c.setPlayback(playback);
					Image image = new Image();
					image.setUrl(image_url);
					c.setImage(image);
					mRecentPlayList.add(c);
				}
			}
		} catch (Exception e) {
			DebugUtil.debug("W.TV", "加载最近播放电视频道失败");
		}finally{
			if(mSQLiteDatabase != null){
				mSQLiteDatabase.setTransactionSuccessful();
				mSQLiteDatabase.endTransaction();
			}
			dbTvAdapter.closeDb(mSQLiteDatabase, mCursor);
		}
		DebugUtil.debug("W.TV", "加载最近播放电视频道成功，数量["+mRecentPlayList.size()+"]");
		return mRecentPlayList;
	}
	
	/**
	 * Removes every favourite-film row with that movie_id; an unknown id changes nothing.
	 */
	public void delFavorMovie(String movie_id) {
		SQLiteDatabase db = null;
		try {
			synchronized (Constant.writeLock) {
				db = getSqLiteDatabase();
				db.beginTransaction();
				db.execSQL("delete from table_movie_favor WHERE movie_id=?", new Object[]{movie_id});
			}
		} catch(Exception e){
			e.printStackTrace();
		}finally {
			if(db!=null){
				db.setTransactionSuccessful();
				db.endTransaction();
			}
			dbTvAdapter.closeDb(db, null);
		}
	}
	
	/**
	 * Looks up one favourite film by id and returns null when none is stored, so the result
	 * doubles as a favourite check; if several rows share the id, the last one read wins.
	 */
	public VideoDetail getFavorMovie(String movieID) {
		VideoDetail videodetail = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = getSqLiteDatabase();
			db.beginTransaction();
			cursor = db.query("table_movie_favor", null,"movie_id=?" , new String[]{movieID}, null, null, null);
			if(cursor!=null){
				for(cursor.moveToFirst();!cursor.isAfterLast();cursor.moveToNext()){
					videodetail = new VideoDetail();
					String movie_id = cursor.getString(cursor.getColumnIndex("movie_id"));
					String movie_name = cursor.getString(cursor.getColumnIndex("movie_name"));
					String movie_pic_url = cursor.getString(cursor.getColumnIndex("movie_pic_url"));
					videodetail.setId(movie_id);
					videodetail.setName(movie_name);
					Image image = new Image();
					image.setUrl(movie_pic_url);
					videodetail.setImage(image);
				}
			}
		} catch (Exception e) {
			DebugUtil.error("W.TV", "加载节目时间戳失败");
		} finally {
			if(db != null){
				db.setTransactionSuccessful();
				db.endTransaction();
			}
			dbTvAdapter.closeDb(db, cursor);
		}
		return videodetail;
	}
	
	/**
	 * Inserts a favourite-film row without checking for an existing one; getImage() must be
	 * non-null or the exception is caught and nothing is inserted.
	 */
	public  void addFavorMovie(VideoDetail video) {
		SQLiteDatabase db = null;
		try {
			synchronized (Constant.writeLock) {
				db = getSqLiteDatabase();
				db.beginTransaction();
				ContentValues values = new ContentValues();
				values.put("movie_id", video.getId());
				values.put("movie_name", video.getName());
				values.put("movie_pic_url", video.getImage().getUrl());
				db.insert("table_movie_favor", null, values);
			}
		} catch(Exception e){
			e.printStackTrace();
		}finally {
			if(db!=null){
				db.setTransactionSuccessful();
				db.endTransaction();
			}
			dbTvAdapter.closeDb(db, null);
		}
	}
	
	/**
	 * Returns one page of favourite films, page counting from 1; unlike the channel loaders it
	 * returns null, not an empty list, when the page has no rows or the query fails before the
	 * first row.
	 */
	public List<VideoDetail> loadFavorMovie(int page,int count){
		VideoDetail videodetail = null;
		List<VideoDetail> videos = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = getSqLiteDatabase();
			db.beginTransaction();
			// The last argument is SQLite's "offset,limit" form built from the page: page 3 with
			// count 10 gives "20,10", which skips 20 rows and returns up to 10, that is rows 21 to
			// 30.
			cursor = db.query("table_movie_favor", null, null, null, null, null, null, (page-1)*count+","+count);
			if(cursor!=null){
				for(cursor.moveToFirst();!cursor.isAfterLast();cursor.moveToNext()){
					if(videos==null) videos = new ArrayList<VideoDetail>();
					videodetail = new VideoDetail();
					String movie_id = cursor.getString(cursor.getColumnIndex("movie_id"));
					String movie_name = cursor.getString(cursor.getColumnIndex("movie_name"));
					String movie_pic_url = cursor.getString(cursor.getColumnIndex("movie_pic_url"));
					videodetail.setId(movie_id);
					videodetail.setName(movie_name);
					Image image = new Image();
					image.setUrl(movie_pic_url);
					videodetail.setImage(image);
					videos.add(videodetail);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(db != null){
				db.setTransactionSuccessful();
				db.endTransaction();
			}
			dbTvAdapter.closeDb(db, cursor);
		}
		return videos;
	}
	
	/**
	 * Removes every recent-play row whose video_id matches the given video's id; the other fields
	 * of video are not used.
	 */
	public void deleteRecentPlayVideo(VideoDetail video){
		SQLiteDatabase db = null;
		try {
			synchronized (Constant.writeLock) {
				db = getSqLiteDatabase();
				db.beginTransaction();
				db.execSQL("delete from table_recentplay_video WHERE video_id=?", new Object[]{video.getId()});
			}
		} catch(Exception e){
			e.printStackTrace();
		}finally {
			if(db!=null){
				db.setTransactionSuccessful();
				db.endTransaction();
			}
			dbTvAdapter.closeDb(db, null);
		}
	}
	
	/**
	 * Keeps a single recent-play row per video_id: any existing row for the id is deleted, then a
	 * new one is inserted, both in the same transaction while holding the lock.
	 */
	public void addRecentPlayVideo(VideoDetail video) {
		SQLiteDatabase db = null;
		try {
			synchronized (Constant.writeLock) {
				db = getSqLiteDatabase();
				db.beginTransaction();
				db.execSQL("delete from table_recentplay_video WHERE video_id=?", new Object[]{video.getId()});
				ContentValues values = new ContentValues();
				values.put("video_id", video.getId());
				// Debug print of the type being stored; it does not affect the insert.
				DebugUtil.error("print", "  type      "+video.getVideo_type());
				values.put("video_type", video.getVideo_type());
				values.put("video_name", video.getName());
				values.put("video_pic_url", video.getImage().getUrl());
				db.insert("table_recentplay_video", null, values);
			}
		} catch(Exception e){
			e.printStackTrace();
		}finally {
			if(db!=null){
				db.setTransactionSuccessful();
				db.endTransaction();
			}
			dbTvAdapter.closeDb(db, null);
		}
	}
	/**
	 * Returns one page of recent-play videos of a single type, ordered by video_uuid from highest
	 * to lowest; null when the page is empty or the query fails before the first row.
	 */
	public List<VideoDetail> loadRecentPlayVideo(String videotype,int page,int count){
		VideoDetail videodetail = null;
		List<VideoDetail> videos = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = getSqLiteDatabase();
			db.beginTransaction();
			// With page 2 and count 20 the limit string is "20,20", rows 21 to 40 of the filtered
			// and sorted result.
			cursor = db.query("table_recentplay_video", null, "video_type=?", new String[]{videotype}, null, null, "video_uuid desc", (page-1)*count+","+count);
			if(cursor!=null){
				for(cursor.moveToFirst();!cursor.isAfterLast();cursor.moveToNext()){
					if(videos==null) videos = new ArrayList<VideoDetail>();
					videodetail = new VideoDetail();
					String movie_id = cursor.getString(cursor.getColumnIndex("video_id"));
					String movie_name = cursor.getString(cursor.getColumnIndex("video_name"));
					String movie_pic_url = cursor.getString(cursor.getColumnIndex("video_pic_url"));
					videodetail.setId(movie_id);
					videodetail.setName(movie_name);
					Image image = new Image();
					image.setUrl(movie_pic_url);
					videodetail.setImage(image);
					// The type is copied from the argument rather than read from the row; the
					// where clause makes the two equal.
					videodetail.setVideo_type(videotype);
					videos.add(videodetail);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(db != null){
				db.setTransactionSuccessful();
				db.endTransaction();
			}
			dbTvAdapter.closeDb(db, cursor);
		}
		return videos;
	}
	
	/**
	 * 删除频道UUID，节目单时间戳
	 * @param timestamps
	 */
	public void deleteChannelTimestamp(List<String> timestamps){
		
		// Deletes the timestamp row for each uuid in the list, all within one transaction; an
		// empty list just opens and ends an empty transaction.
		SQLiteDatabase mSQLiteDatabase = null;
		try {
			synchronized (Constant.writeLock) {
				mSQLiteDatabase = getSqLiteDatabase();
				mSQLiteDatabase.beginTransaction();
				for (String t : timestamps) {
					mSQLiteDatabase.execSQL("delete from table_tv_timestamp where " +
							"TV_TIMESTAMP_UUID=?;", new Object[]{t});
				}
			}
		} catch (Exception e) {
			DebugUtil.debug("W.TV", "delete channel timestamp by uuid list error.size["+timestamps.size()+"]."+e.getMessage());
		}finally{
			if(mSQLiteDatabase != null){
				mSQLiteDatabase.setTransactionSuccessful();
				mSQLiteDatabase.endTransaction();
			}
			dbTvAdapter.closeDb(mSQLiteDatabase, null);
		}
	}
	
	/**
	 * Overload taking a map: only the keys are used as uuids, and the ChannelTimestamp values are
	 * ignored.
	 */
	public void deleteChannelTimestamp(Map<String,ChannelTimestamp> timestamps){
		SQLiteDatabase mSQLiteDatabase = null;
		try {
			synchronized (Constant.writeLock) {
				mSQLiteDatabase = getSqLiteDatabase();
				mSQLiteDatabase.beginTransaction();
				
				for (String uuid : timestamps.keySet()) {
					mSQLiteDatabase.execSQL("delete from table_tv_timestamp where " +
							"TV_TIMESTAMP_UUID=?;", new Object[]{uuid});
				}
			}
		} catch (Exception e) {
			DebugUtil.debug("W.TV", "删除频道节目时间戳异常，共["+timestamps.size()+"]."+e.getMessage());
		}finally{
			if(mSQLiteDatabase != null){
				mSQLiteDatabase.setTransactionSuccessful();
				mSQLiteDatabase.endTransaction();
			}
			dbTvAdapter.closeDb(mSQLiteDatabase, null);
		}
	}
	
	/**
	 * Single-uuid form of the timestamp delete; a uuid with no row changes nothing.
	 */
	public void deleteChannelTimestamp(String channeluuid){	
		SQLiteDatabase mSQLiteDatabase = null;
		try {
			synchronized (Constant.writeLock) {
				mSQLiteDatabase = getSqLiteDatabase();
				mSQLiteDatabase.beginTransaction();
				mSQLiteDatabase.execSQL("delete from table_tv_timestamp where " +
						"TV_TIMESTAMP_UUID=?;", new Object[]{channeluuid});
				DebugUtil.debug("W.TV", "delete channel timestamp by uuid end,uuid["+channeluuid+"].");
			}
		} catch (Exception e) {
			DebugUtil.debug("W.TV", "delete channel timestamp by uuid error.uuid["+channeluuid+"]."+e.getMessage());
		}finally{
			if(mSQLiteDatabase != null){
				mSQLiteDatabase.setTransactionSuccessful();
				mSQLiteDatabase.endTransaction();
			}
			dbTvAdapter.closeDb(mSQLiteDatabase, null);
		}
	}
	
	/**
	 * Updates one column of the channel's timestamp row: key 1 writes the programme timestamp to
	 * TV_TIMESTAMP_PLAY, key 2 writes the link timestamp to TV_TIMESTAMP_LINK. Any other key
	 * leaves values empty, so no column is set. A channel with no row is not inserted; use
	 * insertChannelTimestamp for that.
	 */
	public void updateChannelTimestamp(ChannelTimestamp timeStamp,int key){
		SQLiteDatabase mSQLiteDatabase = null;
		try {
			synchronized (Constant.writeLock) {
				mSQLiteDatabase = getSqLiteDatabase();
				mSQLiteDatabase.beginTransaction();
			    ContentValues values = new ContentValues();
				if(key == 1){
					String playLastUpdateTime = timeStamp.getProgramTimestamp();
					values.put("TV_TIMESTAMP_PLAY", playLastUpdateTime);
				}else if(key == 2){
					String linkLastUpdateTime = timeStamp.getLinkTimestamp();
					values.put("TV_TIMESTAMP_LINK", linkLastUpdateTime);
				}
				// The row is matched on TV_TIMESTAMP_UUID using timeStamp.getChannelId(), so the
				// channel id doubles as the key of the timestamp table.
				mSQLiteDatabase.update("table_tv_timestamp", values, "TV_TIMESTAMP_UUID=?", new String[]{timeStamp.getChannelId()});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(mSQLiteDatabase != null){
				mSQLiteDatabase.setTransactionSuccessful();
				mSQLiteDatabase.endTransaction();
			}
			dbTvAdapter.closeDb(mSQLiteDatabase, null);
		}
	}
	
	/**
	 * Inserts a full timestamp row: channel id plus both the programme and the link timestamp. It
	 * does not delete an earlier row for the same channel first.
	 */
	public void insertChannelTimestamp(ChannelTimestamp timeStamp){
		SQLiteDatabase mSQLiteDatabase = null;
		try {
			synchronized (Constant.writeLock) {
				mSQLiteDatabase = getSqLiteDatabase();
				mSQLiteDatabase.beginTransaction();
				ContentValues values = new ContentValues();
				values.put("TV_TIMESTAMP_UUID", timeStamp.getChannelId());
				String playLastUpdateTime = timeStamp.getProgramTimestamp();
				values.put("TV_TIMESTAMP_PLAY", playLastUpdateTime);
				String linkLastUpdateTime = timeStamp.getLinkTimestamp();
				values.put("TV_TIMESTAMP_LINK", linkLastUpdateTime);
				mSQLiteDatabase.insert("table_tv_timestamp", null, values);
		        
			}
		} catch (Exception e) {
			e.printStackTrace();
			DebugUtil.debug("W.TV", "insert timestamp error.uuid["+timeStamp.getChannelId()+"]"+e.getMessage());
		}finally{
			if(mSQLiteDatabase != null){
				mSQLiteDatabase.setTransactionSuccessful();
				mSQLiteDatabase.endTransaction();
			}
			dbTvAdapter.closeDb(mSQLiteDatabase, null);
		}
	}
	
	/**
	 * Inserts a row holding the channel id and just one timestamp: key 2 stores the link
	 * timestamp, and any other value, 1 included, stores the programme timestamp; the column left
	 * out gets whatever the table schema gives it.
	 */
	public void insertChannelTimestamp(ChannelTimestamp timeStamp,int key){
		
		SQLiteDatabase mSQLiteDatabase = null;
		try {
			synchronized (Constant.writeLock) {
				mSQLiteDatabase = getSqLiteDatabase();
				mSQLiteDatabase.beginTransaction();
				ContentValues values = new ContentValues();
				values.put("TV_TIMESTAMP_UUID", timeStamp.getChannelId());
				if(key == 2){
					String linkLastUpdateTime = timeStamp.getLinkTimestamp();
					values.put("TV_TIMESTAMP_LINK", linkLastUpdateTime);
				}else{
					String playLastUpdateTime = timeStamp.getProgramTimestamp();
					values.put("TV_TIMESTAMP_PLAY", playLastUpdateTime);
				}
				mSQLiteDatabase.insert("table_tv_timestamp", null, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A null timeStamp throws at the first getChannelId call, so the log line is skipped
			// in that case to avoid a second exception inside the catch.
			if(timeStamp!=null){
				DebugUtil.debug("W.TV", "insert timestamp error.uuid["+timeStamp.getChannelId()+"]"+e.getMessage());
			}
		}finally{
			if(mSQLiteDatabase != null){
				mSQLiteDatabase.setTransactionSuccessful();
				mSQLiteDatabase.endTransaction();
			}
			dbTvAdapter.closeDb(mSQLiteDatabase, null);
		}
	}
	
	/**
	 * Batch insert of one row per map key, with the key as TV_TIMESTAMP_UUID and both timestamps
	 * from the mapped value; all rows go into one transaction, and an exception stops the loop at
	 * that key.
	 */
	public void insertChannelTimestamp(Map<String,ChannelTimestamp> timestampMap){
		SQLiteDatabase mSQLiteDatabase = null;
		try {
			synchronized (Constant.writeLock) {
				mSQLiteDatabase = getSqLiteDatabase();
				mSQLiteDatabase.beginTransaction();
				DebugUtil.debug("W.TV", "batch insert timestamp begin.");
				for (String uuid : timestampMap.keySet()) {
					ContentValues values = new ContentValues();
					values.put("TV_TIMESTAMP_UUID", uuid);
					values.put("TV_TIMESTAMP_PLAY", timestampMap.get(uuid).getProgramTimestamp());
					values.put("TV_TIMESTAMP_LINK", timestampMap.get(uuid).getLinkTimestamp());
					mSQLiteDatabase.insert("table_tv_timestamp", null, values);
					DebugUtil.debug("W.TV","insert timestamp ["+uuid+"]");
				}
				DebugUtil.debug("W.TV", "batch insert timestamp end.");
			}
		} catch (Exception e) {
			e.printStackTrace();
			DebugUtil.debug("W.TV", "batch insert timestamp error."+e.getMessage());
		}finally{
			if(mSQLiteDatabase != null){
				mSQLiteDatabase.setTransactionSuccessful();
				mSQLiteDatabase.endTransaction();
			}
			dbTvAdapter.closeDb(mSQLiteDatabase, null);
		}
	}
	
	/**
	 * Loads the whole timestamp table into a map keyed by channel uuid; an empty table gives an
	 * empty map, and when two rows share a uuid the later row replaces the earlier one.
	 */
	public Map<String,ChannelTimestamp> getChannelTimestampMap(){
		
		Map<String,ChannelTimestamp> timestamps = new HashMap<String,ChannelTimestamp>();
		
		SQLiteDatabase mSQLiteDatabase = null;
		Cursor mCursor = null;
		try {
			mSQLiteDatabase = getSqLiteDatabase();
			mSQLiteDatabase.beginTransaction();
			mCursor = mSQLiteDatabase.query("table_tv_timestamp", null,null, null, null, null, null);
			ChannelTimestamp timestamp = null;
			if(mCursor != null){	
				for(mCursor.moveToFirst();!mCursor.isAfterLast();mCursor.moveToNext()){
					timestamp = new ChannelTimestamp();
					String channel_id = mCursor.getString(mCursor.getColumnIndex("TV_TIMESTAMP_UUID"));
					String playLastUpdateTime = mCursor.getString(mCursor.getColumnIndex("TV_TIMESTAMP_PLAY"));
					String linkLastUpdateTime = mCursor.getString(mCursor.getColumnIndex("TV_TIMESTAMP_LINK"));
					timestamp.setChannelId(channel_id);
					timestamp.setLinkTimestamp(linkLastUpdateTime);
					timestamp.setProgramTimestamp(playLastUpdateTime);
					timestamps.put(channel_id, timestamp);
				}
			}
		} catch (Exception e) {
		  DebugUtil.error("W.TV", "加载节目时间戳失败"+e.getMessage());
		}finally{
			if(mSQLiteDatabase != null){
				mSQLiteDatabase.setTransactionSuccessful();
				mSQLiteDatabase.endTransaction();
			}
			dbTvAdapter.closeDb(mSQLiteDatabase, mCursor);
		}
		DebugUtil.debug("W.TV", "成功加载节目时间戳["+timestamps.size()+"]");
		return timestamps;
	}
	
	/**
	 * 根据频道UUID，查询最后更新时间戳
	 * @param channel_id
	 * @return
	 */
	public ChannelTimestamp getChannelTimestamp(String channel_id){	
		// Returns the timestamp row of one channel, or null when there is none; if several rows
		// match, the last one read is returned.
		ChannelTimestamp timestamp = null;
		SQLiteDatabase mSQLiteDatabase = null;
		Cursor mCursor = null;
		try {
			mSQLiteDatabase = getSqLiteDatabase();
			mSQLiteDatabase.beginTransaction();
			mCursor = mSQLiteDatabase.query("table_tv_timestamp", null,"TV_TIMESTAMP_UUID=?", new String[]{channel_id}, null, null, null);
			if(mCursor != null){	
				for(mCursor.moveToFirst();!mCursor.isAfterLast();mCursor.moveToNext()){
					timestamp = new ChannelTimestamp();
					String channelId = mCursor.getString(mCursor.getColumnIndex("TV_TIMESTAMP_UUID"));
					String playLastUpdateTime = mCursor.getString(mCursor.getColumnIndex("TV_TIMESTAMP_PLAY"));
					String linkLastUpdateTime = mCursor.getString(mCursor.getColumnIndex("TV_TIMESTAMP_LINK"));
					timestamp.setChannelId(channelId);
					timestamp.setLinkTimestamp(linkLastUpdateTime);
					timestamp.setProgramTimestamp(playLastUpdateTime);
				}
			}
		} catch (Exception e) {
		  DebugUtil.error("W.TV", "加载节目时间戳失败"+e.getMessage());
		}finally{
			if(mSQLiteDatabase != null){
				mSQLiteDatabase.setTransactionSuccessful();
				mSQLiteDatabase.endTransaction();
			}
			dbTvAdapter.closeDb(mSQLiteDatabase, mCursor);
		}
		
		return timestamp;
	}
	
	/**
	 * Removes every stored link row of one channel, since TV_LINK_UUID holds the channel id
	 * written by insertLiveLink.
	 */
	public void deleteLinkByChannelId(String channel_id){
		SQLiteDatabase mSQLiteDatabase = null;
		try {
			synchronized (Constant.writeLock) {
				mSQLiteDatabase = getSqLiteDatabase();
				mSQLiteDatabase.beginTransaction();
				mSQLiteDatabase.execSQL("delete from table_tv_link where TV_LINK_UUID=?;", new Object[]{channel_id});
			}
		} catch (Exception e) {
			DebugUtil.debug("W.TV", "delete link list error.uuid["+channel_id+"]."+e.getMessage());
		}finally{
			if(mSQLiteDatabase != null){
				mSQLiteDatabase.setTransactionSuccessful();
				mSQLiteDatabase.endTransaction();
			}
			dbTvAdapter.closeDb(mSQLiteDatabase, null);
		}
	}
	
	/**
	 * Removes the link rows of each channel uuid in the list inside one transaction; an empty list
	 * deletes nothing.
	 */
	public void deleteLinkBatch(List<String> uuidList){
		SQLiteDatabase mSQLiteDatabase = null;
		try {
			synchronized (Constant.writeLock) {
				mSQLiteDatabase = getSqLiteDatabase();
				mSQLiteDatabase.beginTransaction();
				for (String uuid : uuidList) {
					mSQLiteDatabase.execSQL("delete from table_tv_link where TV_LINK_UUID=?;", new Object[]{uuid});
				}
			}
		} catch (Exception e) {
			DebugUtil.debug("W.TV", "delete link list error.count["+uuidList.size()+"]."+e.getMessage());
		}finally{
			if(mSQLiteDatabase != null){
				mSQLiteDatabase.setTransactionSuccessful();
				mSQLiteDatabase.endTransaction();
			}
			dbTvAdapter.closeDb(mSQLiteDatabase, null);
		}
	}
	
	/**
	 * Appends one table_tv_link row per LinkDetail, all under the given channel id; existing rows
	 * for that channel are kept, so replacing a channel's links takes a deleteLinkByChannelId call
	 * first.
	 */
	public void insertLiveLink(String channel_id,LiveLink link){
		
		SQLiteDatabase mSQLiteDatabase = null;
		try {
			synchronized (Constant.writeLock) {
				mSQLiteDatabase = getSqLiteDatabase();
				
				// The detail list is copied into a local list before the transaction starts, and
				// the inserts iterate over that copy.
				List<LinkDetail> mLinkList = new ArrayList<LinkDetail>();
				mLinkList.addAll(link.getLinkList());
				mSQLiteDatabase.beginTransaction();
				
				for (LinkDetail link_detail : mLinkList) {
					ContentValues values = new ContentValues();
					values.put("TV_LINK_ID", link_detail.getId());
					values.put("TV_LINK_UUID", channel_id);
					values.put("TV_LINK_QUALITY", link_detail.getQuality());
					values.put("TV_LINK_SOURCE", link_detail.getSource());
					values.put("TV_LINK_URL", link_detail.getUrl());
					// The image URL is reached through getmLinkInfo().getmImage(); if either is
					// null the exception ends the loop, and details after that one are not
					// inserted.
					values.put("TV_LINK_IMAGE_URL", link_detail.getmLinkInfo().getmImage().getUrl());
					values.put("TV_LINK_STREAM_TYPE", link_detail.getStream_type());
					mSQLiteDatabase.insert("table_tv_link", null, values);
				}
			}
		} catch (Exception e) {
			DebugUtil.debug("W.TV", "插入频道链接出错["+channel_id+"]"+e.getMessage());
		}finally{
			if(mSQLiteDatabase != null){
				mSQLiteDatabase.setTransactionSuccessful();
				mSQLiteDatabase.endTransaction();
			}
			dbTvAdapter.closeDb(mSQLiteDatabase, null);
		}
	}
	
	/**
	 * Rebuilds every channel's LiveLink from the link table: rows are grouped by TV_LINK_UUID into
	 * one LiveLink per channel, with details added in cursor order. The DESC sort only fixes the
	 * read order, since the HashMap does not keep it.
	 */
	public Map<String,LiveLink> getBatchLiveLink(){
		
		Map<String,LiveLink> mLinkHashMap = new HashMap<String,LiveLink>();
		SQLiteDatabase mSQLiteDatabase = null;
		Cursor mCursor = null;
		try {
			mSQLiteDatabase = getSqLiteDatabase();
			mSQLiteDatabase.beginTransaction();
			mCursor = mSQLiteDatabase.query("table_tv_link", null, null, null, null, null,"TV_LINK_UUID DESC");
			
			if(mCursor != null){
				for(mCursor.moveToFirst();!mCursor.isAfterLast();mCursor.moveToNext()){
					String uuid = mCursor.getString(mCursor.getColumnIndex("TV_LINK_UUID"));
					LiveLink liveLink = null;
					// The first row of a uuid creates its LiveLink and stores it in the map; later
					// rows with that uuid add to the same object. Example: rows for channels a, a,
					// b give two entries, with two details under a and one under b.
					if(mLinkHashMap.containsKey(uuid)){
						liveLink = mLinkHashMap.get(uuid);
					}else{
						liveLink = new LiveLink();
						liveLink.setId(uuid);
						mLinkHashMap.put(uuid, liveLink);
					}
					
					String url = mCursor.getString(mCursor.getColumnIndex("TV_LINK_URL"));
					String id = mCursor.getString(mCursor.getColumnIndex("TV_LINK_ID"));
					int quality = mCursor.getInt(mCursor.getColumnIndex("TV_LINK_QUALITY"));
					String source = mCursor.getString(mCursor.getColumnIndex("TV_LINK_SOURCE"));
					String image_url = mCursor.getString(mCursor.getColumnIndex("TV_LINK_IMAGE_URL"));
					int stream_type = mCursor.getInt(mCursor.getColumnIndex("TV_LINK_STREAM_TYPE"));
					LinkDetail linkDetail = new LinkDetail();
					linkDetail.setId(id);
					linkDetail.setQuality(quality);
					linkDetail.setSource(source);
					linkDetail.setStream_type(stream_type);
					LinkInfo mLinkInfo = new LinkInfo();
					// No separate name column is stored, so the link's display name is filled from
					// TV_LINK_SOURCE.
					mLinkInfo.setName(source);
					Image mImage = new Image();
					mImage.setUrl(image_url);
					mLinkInfo.setmImage(mImage);
					linkDetail.setmLinkInfo(mLinkInfo);
					linkDetail.setUrl(url);
					liveLink.getLinkList().add(linkDetail);
				}
			}
		} catch (Exception e) {
			DebugUtil.debug("W.TV", "get tv link list error."+e.getMessage());
		}finally{
			if(mSQLiteDatabase != null){
				mSQLiteDatabase.setTransactionSuccessful();
				mSQLiteDatabase.endTransaction();
			}
			dbTvAdapter.closeDb(mSQLiteDatabase, mCursor);
		}
		
		return mLinkHashMap;
	}
	
	/**
	 * Builds one channel's LiveLink from its stored rows; the LiveLink is only created on the
	 * first row, so a channel with no stored links returns null instead of an empty link.
	 */
	public LiveLink getLiveLink(String channel_id){
		
		LiveLink link = null;
		SQLiteDatabase mSQLiteDatabase = null;
		Cursor mCursor = null;
		try {
			mSQLiteDatabase = getSqLiteDatabase();
			mSQLiteDatabase.beginTransaction();
			mCursor = mSQLiteDatabase.query("table_tv_link", null, "TV_LINK_UUID=?", new String[]{channel_id}, null, null, null);
			
			if(mCursor != null){
				for(mCursor.moveToFirst();!mCursor.isAfterLast();mCursor.moveToNext()){
					String url = mCursor.getString(mCursor.getColumnIndex("TV_LINK_URL"));
					String id = mCursor.getString(mCursor.getColumnIndex("TV_LINK_ID"));
					int quality = mCursor.getInt(mCursor.getColumnIndex("TV_LINK_QUALITY"));
					String source = mCursor.getString(mCursor.getColumnIndex("TV_LINK_SOURCE"));
					String image_url = mCursor.getString(mCursor.getColumnIndex("TV_LINK_IMAGE_URL"));
					int stream_type = mCursor.getInt(mCursor.getColumnIndex("TV_LINK_STREAM_TYPE"));
					LinkDetail linkDetail = new LinkDetail();
					linkDetail.setId(id);
					linkDetail.setQuality(quality);
					linkDetail.setSource(source);
					linkDetail.setStream_type(stream_type);
					LinkInfo mLinkInfo = new LinkInfo();
					mLinkInfo.setName(source);
					Image mImage = new Image();
					mImage.setUrl(image_url);
					mLinkInfo.setmImage(mImage);
					linkDetail.setmLinkInfo(mLinkInfo);
					linkDetail.setUrl(url);
					if(link == null){
						link = new LiveLink();
						link.setId(channel_id);
					}
					link.getLinkList().add(linkDetail);
				}
				// Debug line written whenever the cursor is non-null, including when it held no
				// rows.
				DebugUtil.debug("load tv link from database ["+channel_id+"]");
			}
		} catch (Exception e) {
			DebugUtil.debug("W.TV", "get tv link list error."+e.getMessage());
		}finally{
			if(mSQLiteDatabase != null){
				mSQLiteDatabase.setTransactionSuccessful();
				mSQLiteDatabase.endTransaction();
			}
			dbTvAdapter.closeDb(mSQLiteDatabase, mCursor);
		}
		
		DebugUtil.debug("W.TV", "load tv link from database uuid["+channel_id+"]");
		return link;
	}
	
	/**
	 * Removes the whole stored programme guide of one channel.
	 */
	public void deleteProgramListByUuid(String uuid){
		SQLiteDatabase mSQLiteDatabase = null;
		try {
			synchronized (Constant.writeLock) {
				mSQLiteDatabase = getSqLiteDatabase();
				mSQLiteDatabase.beginTransaction();
				mSQLiteDatabase.execSQL("delete from table_tv_program where PROGRAM_TV_UUID=?;", new Object[]{uuid});
			}
		} catch (Exception e) {
			DebugUtil.debug("W.TV", "delete program list error.uuid["+uuid+"]."+e.getMessage());
		}finally{
			if(mSQLiteDatabase != null){
				mSQLiteDatabase.setTransactionSuccessful();
				mSQLiteDatabase.endTransaction();
			}
			dbTvAdapter.closeDb(mSQLiteDatabase, null);
		}
	}
	
	/**
	 * Appends every programme of tvPrograms under the channel uuid inside one transaction;
	 * existing programmes of the channel are kept, so refreshing a guide takes
	 * deleteProgramListByUuid first.
	 */
	public void insertProgram(String uuid,List<Program> tvPrograms){
		SQLiteDatabase mSQLiteDatabase = null;
		try {
			synchronized (Constant.writeLock) {
				mSQLiteDatabase = getSqLiteDatabase();
				mSQLiteDatabase.beginTransaction();
				DebugUtil.debug("W.TV", "batch insert tv program begin.");
				for (Program program : tvPrograms) {
					ContentValues values = new ContentValues();
					values.put("PROGRAM_TV_UUID", uuid);
					values.put("PROGRAM_PLAY_DATE", program.getPlayDate());
					values.put("PROGRAM_PLAY_TIME", program.getPlayTime());
					values.put("PROGRAM_PLAY_TITLE", program.getTitle());
					mSQLiteDatabase.insert("table_tv_program", null, values);
					DebugUtil.debug("W.TV", "batch insert program ["+program.getTitle()+"-"
							+program.getPlayDate()+"-"+program.getPlayTime()+"]");
				}
			}
		} catch (Exception e) {
			DebugUtil.debug("W.TV", "batch insert tv program error."+e.getMessage());
		}finally{
			if(mSQLiteDatabase != null){
				mSQLiteDatabase.setTransactionSuccessful();
				mSQLiteDatabase.endTransaction();
			}
			dbTvAdapter.closeDb(mSQLiteDatabase, null);
		}
	}
	
	/**
	 * Returns a channel's programmes sorted by PROGRAM_ID; the list is empty when none are stored,
	 * and an error partway returns the programmes read before it.
	 */
	public List<Program> getProgramLists(String uuid){
		List<Program> tvPrograms = new ArrayList<Program>();
		SQLiteDatabase mSQLiteDatabase = null;
		Cursor mCursor = null;
		try {
			mSQLiteDatabase = getSqLiteDatabase();
			mSQLiteDatabase.beginTransaction();
			mCursor = mSQLiteDatabase.query("table_tv_program", null,"PROGRAM_TV_UUID=?", new String[]{uuid}, null, null, "PROGRAM_ID");
			if(mCursor != null){
				for(mCursor.moveToFirst();!mCursor.isAfterLast();mCursor.moveToNext()){
					Program program = new Program();
					String title = mCursor.getString(mCursor.getColumnIndex("PROGRAM_PLAY_TITLE"));
					String playdate = mCursor.getString(mCursor.getColumnIndex("PROGRAM_PLAY_DATE"));
					String playtime = mCursor.getString(mCursor.getColumnIndex("PROGRAM_PLAY_TIME"));
					program.setTitle(title);
					program.setPlayTime(playtime);
					program.setPlayDate(playdate);
					tvPrograms.add(program);
					DebugUtil.debug("W.TV", "load tv program from database ["+uuid+"]");
				}
			}
		} catch (Exception e) {
			DebugUtil.debug("W.TV", "get tv program list error."+e.getMessage());
		}finally{
			if(mSQLiteDatabase != null){
				mSQLiteDatabase.setTransactionSuccessful();
				mSQLiteDatabase.endTransaction();
			}
			dbTvAdapter.closeDb(mSQLiteDatabase, mCursor);
		}
		DebugUtil.debug("W.TV", "load tv program from database count["+tvPrograms.size());
		return tvPrograms;
	}
	
	
	/**
	 * Groups a channel's programmes by play date, each list sorted by PROGRAM_ID: rows (d1,x),
	 * (d1,y), (d2,z) become {d1:[x,y], d2:[z]}. Dates come back as HashMap keys, so they are not
	 * in any set order.
	 */
	public Map<String,List<Program>> getProgramMaps(String uuid){
		Map<String,List<Program>> tvPrograms = new HashMap<String,List<Program>>();
		SQLiteDatabase mSQLiteDatabase = null;
		Cursor mCursor = null;
		try {
			mSQLiteDatabase = getSqLiteDatabase();
			mSQLiteDatabase.beginTransaction();
			mCursor = mSQLiteDatabase.query("table_tv_program", null,"PROGRAM_TV_UUID=?",
					new String[]{uuid}, null, null, "PROGRAM_ID");
			
			if(mCursor != null){
				for(mCursor.moveToFirst();!mCursor.isAfterLast();mCursor.moveToNext()){
					Program program = new Program();
					String title = mCursor.getString(mCursor.getColumnIndex("PROGRAM_PLAY_TITLE"));
					String playdate = mCursor.getString(mCursor.getColumnIndex("PROGRAM_PLAY_DATE"));
					String playtime = mCursor.getString(mCursor.getColumnIndex("PROGRAM_PLAY_TIME"));
					program.setTitle(title);
					program.setPlayTime(playtime);
					program.setPlayDate(playdate);
					// The first programme of a date creates its list; later ones with the same
					// date string are appended to it.
					if(tvPrograms.containsKey(playdate)){
						tvPrograms.get(playdate).add(program);
					}else{
						List<Program> programList = new ArrayList<Program>();
						programList.add(program);
						tvPrograms.put(playdate, programList);
					}
					DebugUtil.debug("W.TV", "load tv program from database ["+uuid+"]");
				}
			}
		} catch (Exception e) {
			DebugUtil.debug("W.TV", "get tv program list error."+e.getMessage());
		}finally{
			if(mSQLiteDatabase != null){
				mSQLiteDatabase.setTransactionSuccessful();
				mSQLiteDatabase.endTransaction();
			}
			dbTvAdapter.closeDb(mSQLiteDatabase, mCursor);
		}
		DebugUtil.debug("W.TV", "load tv program from database count["+tvPrograms.size());
		return tvPrograms;
	}
	
	
	
	/**
	 * Stores one subscription row under tv_id; the programme title is written to both tv_data and
	 * tv_tvname, and the channel name and id come from c when it is given, otherwise from the
	 * programme's own channel fields.
	 */
	public void saveTV(String id,int requestCodes,Channel c,Program p){
		SQLiteDatabase mSQLiteDatabase = null;
		try {
			synchronized (Constant.writeLock) {
				mSQLiteDatabase = getSqLiteDatabase();
				mSQLiteDatabase.beginTransaction();
			    ContentValues values = new ContentValues();
			    values.put("tv_id",id);
				values.put("tv_data", p.getTitle());
				values.put("tv_time", p.getPlayTime());
				values.put("tv_date", p.getPlayDate());
				values.put("tv_subscribe", requestCodes);
				values.put("tv_tvname", p.getTitle());
				if(null != c ){
					values.put("tv_name", c.getName());
					values.put("tv_muuid", c.getId());
				}else{
					values.put("tv_name", p.getChannel_Name());
					// In this branch the channel id is stored through Integer.valueOf, while the
					// branch above stores c.getId() unchanged.
					values.put("tv_muuid", Integer.valueOf(p.getChannel_id()));
				}
				mSQLiteDatabase.insert("subscribeTV", null, values);
				// tvCount is raised once the insert call has returned, so it counts calls that got
				// this far rather than rows read back from subscribeTV.
				tvCount++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(mSQLiteDatabase != null){
				mSQLiteDatabase.setTransactionSuccessful();
				mSQLiteDatabase.endTransaction();
			}
			dbTvAdapter.closeDb(mSQLiteDatabase, null);
		}
	}
	
	/** *
	 *  根据ID删除一条预约表中的数据
	 * @param id
	 */
	public void deleteTV(String id){
		
		// Deletes every subscription row with this tv_id and lowers tvCount by one whether or not
		// a row matched.
		SQLiteDatabase mSQLiteDatabase = null;
		try {
			synchronized (Constant.writeLock) {
				mSQLiteDatabase = getSqLiteDatabase();
				mSQLiteDatabase.beginTransaction();
				mSQLiteDatabase.execSQL("DELETE FROM subscribeTV WHERE tv_id = ?;", new Object[]{id});
				tvCount--;
				// The count is never allowed below zero: with tvCount at 0, a delete takes it to
				// -1 and this resets it to 0.
				if(tvCount<0){
					tvCount = 0;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(mSQLiteDatabase != null){
				mSQLiteDatabase.setTransactionSuccessful();
				mSQLiteDatabase.endTransaction();
			}
			dbTvAdapter.closeDb(mSQLiteDatabase, null);
		}
	}
	
	/** *
	 *  根据ID 获取预约数据
	 * @param id
	 */
	public int fetchTvData(String id){
		
		// Returns the tv_subscribe value of the first row with this tv_id, or 0 when no row
		// matches or the query fails, so a stored 0 looks the same as "not subscribed".
		SQLiteDatabase mSQLiteDatabase = null;
		Cursor cursor = null;
		try {
			synchronized (Constant.writeLock) {
				mSQLiteDatabase = getSqLiteDatabase();
				mSQLiteDatabase.beginTransaction();
				cursor = mSQLiteDatabase.query(true,"subscribeTV",
						new String[] {"tv_id","tv_data","tv_subscribe"},"tv_id =?", 
						new String[]{id},null,null,null, null);
				if(cursor != null && cursor.moveToFirst()){ 
					int tempCount = cursor.getInt(cursor.getColumnIndex("tv_subscribe"));
					// Returning here still releases the lock and runs the finally block, which
					// ends the transaction and closes the cursor before the value reaches the
					// caller.
					return tempCount;
				}
			}		
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(mSQLiteDatabase != null){
				mSQLiteDatabase.setTransactionSuccessful();
				mSQLiteDatabase.endTransaction();
			}
			dbTvAdapter.closeDb(mSQLiteDatabase, cursor);
		}
		return 0;
	}
	/** *
	 *  查询预约电视所有的数据
	 * @return
	 */
	public  Map<Integer,Map<String,String>> selsectAllTvData(){
		// Loads every subscription into a map keyed by read position 0, 1, 2 and so on, each value
		// being a small string map with info, mTvName, mTvUuid and id entries.
		Map<Integer,Map<String,String>> tempMap = new HashMap<Integer, Map<String,String>>();
		int count = 0;
		SQLiteDatabase mSQLiteDatabase = null;
		Cursor cursor = null;
		try {
			synchronized (Constant.writeLock) {
				mSQLiteDatabase = getSqLiteDatabase();
				mSQLiteDatabase.beginTransaction();
				cursor = mSQLiteDatabase.query("subscribeTV",
						new String[] {"tv_id","tv_date","tv_time","tv_data","tv_subscribe","tv_tvname","tv_muuid"},null,
						null, null,null,null);
				if(cursor != null){ 
					boolean falg = cursor.moveToFirst();
					while(falg){
						String tempId = cursor.getString(cursor.getColumnIndex("tv_id"));
	                    String tempDate = cursor.getString(cursor.getColumnIndex("tv_date"));
	                    String tempTime = cursor.getString(cursor.getColumnIndex("tv_time"));
	                    String tempData = cursor.getString(cursor.getColumnIndex("tv_data"));
	                    String mTvName = cursor.getString(cursor.getColumnIndex("tv_tvname"));
	                    String mTvUuid = cursor.getString(cursor.getColumnIndex("tv_muuid"));
	                    int tempCount = cursor.getInt(cursor.getColumnIndex("tv_subscribe"));
	                    Map<String,String> map = new HashMap<String, String>();
	                    // info joins date, time and title with commas and adds the subscribe value
	                    // after a plus sign: date D, time T, title X and value 3 give "D,T,X+3".
	                    map.put("info", tempDate+","+tempTime+","+tempData+"+"+tempCount);
	                    map.put("mTvName", mTvName);
	                    map.put("mTvUuid", mTvUuid);
	                    map.put("id", tempId);
	                    tempMap.put(count,map);
	                    falg = cursor.moveToNext();
	                    count++;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(mSQLiteDatabase != null){
				mSQLiteDatabase.setTransactionSuccessful();
				mSQLiteDatabase.endTransaction();
			}
			dbTvAdapter.closeDb(mSQLiteDatabase, cursor);
		}
		return tempMap;
	}
	
	
	/** *
	 *  删除 当前时间之前的数据
	 * @param currentDate
	 * @param currentTime
	 */
	public void deleteOverTvData(String currentDate, String currentTime){
		// Deletes subscriptions that lie before the given moment, comparing dates and then times
		// as strings, so both the stored values and the arguments must use a format whose text
		// order follows time order.
		SQLiteDatabase mSQLiteDatabase = null;
		Cursor cursor = null;
		try {
			synchronized (Constant.writeLock) {
				mSQLiteDatabase = getSqLiteDatabase();
				mSQLiteDatabase.beginTransaction();
				cursor = mSQLiteDatabase.query("subscribeTV", 
						new String[] {"tv_id","tv_date","tv_time"}, null, null,
						null, null,null);
				if(cursor != null){ 
					boolean falg = cursor.moveToFirst();
					while(falg){
						String id = cursor.getString(cursor.getColumnIndex("tv_id"));
	                    String tempDate = cursor.getString(cursor.getColumnIndex("tv_date"));
	                    String tempTime = cursor.getString(cursor.getColumnIndex("tv_time"));
	                    Log.v("print", "tempDate :"+tempDate+" tempTime :"+tempTime);
						// A row is removed when its date sorts before currentDate, or when the
						// dates are equal and its time sorts before currentTime; a row with the
						// same date and time as the arguments is kept.
						if(currentDate.compareTo(tempDate)>0){
							// Rows are deleted by tv_id while the cursor built before the loop is
							// still being walked.
							mSQLiteDatabase.execSQL("DELETE FROM subscribeTV WHERE tv_id = ?;", new Object[]{id});
						}else if(currentDate.compareTo(tempDate) == 0){
							if(currentTime.compareTo(tempTime)>0){
								mSQLiteDatabase.execSQL("DELETE FROM subscribeTV WHERE tv_id = ?;", new Object[]{id});
							}
						}
						falg = cursor.moveToNext();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(mSQLiteDatabase != null){
				mSQLiteDatabase.setTransactionSuccessful();
				mSQLiteDatabase.endTransaction();
			}
			dbTvAdapter.closeDb(mSQLiteDatabase, cursor);
		}
	}
	/** *
	 * 获取预约播放的电视节目数据，方便在预约列表列表显示
	 * @return
	 */
	public List<WellTvSubscribe>getTvSubscibe(){
		// Builds the subscription list for display, one WellTvSubscribe per date holding that
		// date's entries, sorted by date and then time. temp holds the date of the group being
		// filled, and isEqual records whether the latest row joined that group or started a new
		// one.
		String temp = "";//临时日期
		TvSubscribeData tSubscribeData = null;
		WellTvSubscribe wTvSubscribe = null;
		GetWeekDate gDate = new GetWeekDate();
		TitleData titleData = null;
		List<TvSubscribeData> childDataList = new ArrayList<TvSubscribeData>();
		List<WellTvSubscribe> parentDataList = new ArrayList<WellTvSubscribe>();
		boolean isEqual = true;//判断是否相同日期
		SQLiteDatabase mSQLiteDatabase = null;
		Cursor cursor = null;
		try {
			synchronized (Constant.writeLock) {
				mSQLiteDatabase = getSqLiteDatabase();
				mSQLiteDatabase.beginTransaction();
				cursor = mSQLiteDatabase.query("subscribeTV", 
						new String[] {
								"tv_id","tv_date","tv_time", "tv_data","tv_subscribe","tv_name" }, null, null, null,
						null, "tv_date  asc,tv_time  asc");
				if(cursor != null){ 
					Log.v("print", "   size   :"+cursor.getCount());
					boolean falg = cursor.moveToFirst();
					while(falg){
						// Fresh wrapper, title and entry objects are made for every row, but the
						// wrapper and title are only kept when this row closes a group or is the
						// last row.
						wTvSubscribe = new WellTvSubscribe();
						tSubscribeData = new TvSubscribeData();
						titleData = new TitleData();
						String id = cursor.getString(cursor.getColumnIndex("tv_id"));
						String tempName = cursor.getString(cursor.getColumnIndex("tv_name"));
						String tempDate = cursor.getString(cursor.getColumnIndex("tv_date"));
						String tempTime = cursor.getString(cursor.getColumnIndex("tv_time"));
						String tempData = cursor.getString(cursor.getColumnIndex("tv_data"));
						int tempCount = cursor.getInt(cursor.getColumnIndex("tv_subscribe"));
						//子数据赋值
						tSubscribeData.setId(id);
						tSubscribeData.setDate(tempDate);
						tSubscribeData.setChannel(tempName);
						tSubscribeData.setRequestcode(tempCount);
						tSubscribeData.setShowName(tempData);
						tSubscribeData.setTime(tempTime);
						tSubscribeData.setDelete(false);
						//判断是否为空
						if("".equals(temp)){
							temp = tempDate;
						}
						//判断temp 是否和日期相同 
						if(!(temp.equals(tempDate))){
							List<TvSubscribeData> temList = new ArrayList<TvSubscribeData>();
							//不相同 -每次先将list的值取出来 存入数组并赋值给父title数据
							for(int i=0; i<childDataList.size(); i++){
								temList.add(childDataList.get(i));
							}
							wTvSubscribe.setSubscribeData(temList);
							//给title 赋值
							titleData.setDate(gDate.getdate(temp));
							titleData.setWeek(gDate.getweek(temp));
							wTvSubscribe.setTitleData(titleData);
							parentDataList.add(wTvSubscribe);
							//删除所有
							childDataList.clear();
							isEqual = false;
							childDataList.add(tSubscribeData);
							temp = tempDate;
						}else {
							//相同
							childDataList.add(tSubscribeData);
							titleData.setDate(gDate.getdate(temp));
							titleData.setWeek(gDate.getweek(temp));
							isEqual = true;
						}
						//最后一条数据
						falg = cursor.moveToNext();
						if(!falg){
							if(isEqual){
								//日期相同
								wTvSubscribe.setSubscribeData(childDataList);
								titleData.setDate(gDate.getdate(tempDate));
								titleData.setWeek(gDate.getweek(tempDate));
								wTvSubscribe.setTitleData(titleData);
								parentDataList.add(wTvSubscribe);
							}else{
								//日期不同
								WellTvSubscribe wTvSubscribeLast = new WellTvSubscribe();
								wTvSubscribeLast.setSubscribeData(childDataList);
								TitleData titleDataLast = new TitleData();
								titleDataLast.setDate(gDate.getdate(tempDate));
								titleDataLast.setWeek(gDate.getweek(tempDate));
								wTvSubscribeLast.setTitleData(titleDataLast);
								parentDataList.add(wTvSubscribeLast);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(mSQLiteDatabase != null){
				mSQLiteDatabase.setTransactionSuccessful();
				mSQLiteDatabase.endTransaction();
			}
			dbTvAdapter.closeDb(mSQLiteDatabase, null);
		}
		
		return parentDataList;
	}
	
	/**
	 * Deletes a drama series from favourites by id; the finally steps are wrapped in their own
	 * try, so an exception from ending the transaction or from closeDb is printed rather than
	 * thrown to the caller.
	 */
	public void delFavorTeleplay(String teleplay_id) {
		SQLiteDatabase db = null;
		try {
			synchronized (Constant.writeLock) {
				db = getSqLiteDatabase();
				db.beginTransaction();
				db.execSQL("delete from table_teleplay_favor WHERE teleplay_id=?", new Object[]{teleplay_id});
			}
		} catch(Exception e){
			e.printStackTrace();
		}finally {
			try {
				if(db!=null){
					db.setTransactionSuccessful();
					db.endTransaction();
				}
				dbTvAdapter.closeDb(db, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Looks up one favourite drama series, including its episode number and latest-episode count;
	 * null when it is not stored, and the last row wins if several share the id.
	 */
	public VideoDetail getFavorTeleplay(String teleplay_id) {
		VideoDetail videodetail = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = getSqLiteDatabase();
			db.beginTransaction();
			cursor = db.query("table_teleplay_favor", null,"teleplay_id=?" , new String[]{teleplay_id}, null, null, null);
			if(cursor!=null){
				for(cursor.moveToFirst();!cursor.isAfterLast();cursor.moveToNext()){
					videodetail = new VideoDetail();
					String movie_id = cursor.getString(cursor.getColumnIndex("teleplay_id"));
					String movie_name = cursor.getString(cursor.getColumnIndex("teleplay_name"));
					String movie_pic_url = cursor.getString(cursor.getColumnIndex("teleplay_pic_url"));
					int teleplay_number = cursor.getInt(cursor.getColumnIndex("teleplay_number"));
					int teleplay_latest_count = cursor.getInt(cursor.getColumnIndex("teleplay_latest_count"));
					videodetail.setLatest_number(teleplay_latest_count);
					videodetail.setNumber(teleplay_number);
					videodetail.setId(movie_id);
					videodetail.setName(movie_name);
					Image image = new Image();
					image.setUrl(movie_pic_url);
					videodetail.setImage(image);
				}
			}
		} catch (Exception e) {
			DebugUtil.error("W.TV", "加载电视剧失败"+e.getMessage());
		} finally {
			if(db != null){
				db.setTransactionSuccessful();
				db.endTransaction();
			}
			dbTvAdapter.closeDb(db, cursor);
		}
		return videodetail;
	}
	
	/**
	 * Inserts a favourite-drama row with its episode number and latest count, with no check for an
	 * existing row with the same id.
	 */
	public  void addFavorTeleplay(VideoDetail teleplay) {
		SQLiteDatabase db = null;
		try {
			synchronized (Constant.writeLock) {
				db = getSqLiteDatabase();
				db.beginTransaction();
				ContentValues values = new ContentValues();
				values.put("teleplay_id", teleplay.getId());
				values.put("teleplay_name", teleplay.getName());
				values.put("teleplay_pic_url", teleplay.getImage().getUrl());
				values.put("teleplay_latest_count", teleplay.getLatest_number());
				values.put("teleplay_number", teleplay.getNumber());
				db.insert("table_teleplay_favor", null, values);
			}
		} catch(Exception e){
			e.printStackTrace();
		}finally {
			if(db!=null){
				db.setTransactionSuccessful();
				db.endTransaction();
			}
			dbTvAdapter.closeDb(db, null);
		}
	}
	
	/**
	 * Returns one page of favourite drama series, paged like loadFavorMovie (page 1 gives
	 * "0,count"), and null when the page is empty.
	 */
	public List<VideoDetail> loadFavorTeleplay(int page,int count){
		VideoDetail videodetail = null;
		List<VideoDetail> teleplayList = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = getSqLiteDatabase();
			db.beginTransaction();
			cursor = db.query("table_teleplay_favor", null, null, null, null, null, null, (page-1)*count+","+count);
			if(cursor!=null){
				for(cursor.moveToFirst();!cursor.isAfterLast();cursor.moveToNext()){
					if(teleplayList==null) teleplayList = new ArrayList<VideoDetail>();
					videodetail = new VideoDetail();
					String movie_id = cursor.getString(cursor.getColumnIndex("teleplay_id"));
					String movie_name = cursor.getString(cursor.getColumnIndex("teleplay_name"));
					String movie_pic_url = cursor.getString(cursor.getColumnIndex("teleplay_pic_url"));
					int teleplay_number = cursor.getInt(cursor.getColumnIndex("teleplay_number"));
					int teleplay_latest_count = cursor.getInt(cursor.getColumnIndex("teleplay_latest_count"));
					videodetail.setLatest_number(teleplay_latest_count);
					videodetail.setNumber(teleplay_number);
					videodetail.setId(movie_id);
					videodetail.setName(movie_name);
					Image image = new Image();
					image.setUrl(movie_pic_url);
					videodetail.setImage(image);
					teleplayList.add(videodetail);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(db != null){
				db.setTransactionSuccessful();
				db.endTransaction();
			}
			dbTvAdapter.closeDb(db, cursor);
		}
		return teleplayList;
	}
	
	/**
	 * Replaces the whole group table: all rows are deleted, then each group is written followed by
	 * its direct children. Only one level of children is written, and each child keeps the parent
	 * id set on its own object.
	 */
	public void insertChannelGroup(List<ChannelGroup> groupList){
		
		SQLiteDatabase mSQLiteDatabase = null;
		try {
			synchronized (Constant.writeLock) {
				mSQLiteDatabase = getSqLiteDatabase();
				mSQLiteDatabase.beginTransaction();
				mSQLiteDatabase.execSQL("delete from table_channel_group");
				for (ChannelGroup group : groupList) {
					ContentValues values = new ContentValues();
					values.put("channel_group_id", group.getId());
					values.put("channel_group_name", group.getName());
					values.put("channel_group_parent_id", group.getParentId());
					values.put("channel_group_child", group.getChildIndicator());
					mSQLiteDatabase.insert("table_channel_group", null, values);
					
					if(group.getChildList()!=null){
						for (ChannelGroup mChildGroup : group.getChildList()) {
							ContentValues mChildValues = new ContentValues();
							mChildValues.put("channel_group_id", mChildGroup.getId());
							mChildValues.put("channel_group_name", mChildGroup.getName());
							mChildValues.put("channel_group_parent_id", mChildGroup.getParentId());
							mChildValues.put("channel_group_child", mChildGroup.getChildIndicator());
							mSQLiteDatabase.insert("table_channel_group", null, mChildValues);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(mSQLiteDatabase != null){
				mSQLiteDatabase.setTransactionSuccessful();
				mSQLiteDatabase.endTransaction();
			}
			dbTvAdapter.closeDb(mSQLiteDatabase, null);
		}
	}
	
	/**
	 * Returns the groups whose parent id equals mParentId, giving each the argument as its parent
	 * id; no match gives an empty list. Returning from inside try still runs finally before the
	 * list reaches the caller.
	 */
	public List<ChannelGroup> loadChannelGroup(String mParentId){
		
		List<ChannelGroup> groupList = new ArrayList<ChannelGroup>();
		SQLiteDatabase mSQLiteDatabase = null;
		Cursor mCursor = null;
		try {
			mSQLiteDatabase = getSqLiteDatabase();
			mSQLiteDatabase.beginTransaction();
			mCursor = mSQLiteDatabase.query("table_channel_group", null,"channel_group_parent_id=?", new String[]{mParentId}, null, null, null);
			ChannelGroup g = null;
			if(mCursor != null){
				for(mCursor.moveToFirst();!mCursor.isAfterLast();mCursor.moveToNext()){
					g = new ChannelGroup();
					String tabId = mCursor.getString(mCursor.getColumnIndex("channel_group_id"));
					String tabName = mCursor.getString(mCursor.getColumnIndex("channel_group_name"));
					int tabChild = mCursor.getInt(mCursor.getColumnIndex("channel_group_child"));
					g.setId(tabId);
					g.setName(tabName);
					g.setChildIndicator(tabChild);
					g.setParentId(mParentId);
					groupList.add(g);
				}
			    return groupList;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(mSQLiteDatabase != null){
				mSQLiteDatabase.setTransactionSuccessful();
				mSQLiteDatabase.endTransaction();
			}
			dbTvAdapter.closeDb(mSQLiteDatabase, mCursor);
		}
		return groupList;
		
	}
	
	/**
	 * Loads all group stamps into a map keyed by group id, where a later row with the same id
	 * replaces the earlier one; an empty table gives an empty map.
	 */
	public Map<String,GroupChannelTimestamp> loadChannelGroupStamp(){
	
		 Map<String,GroupChannelTimestamp> mMap = new HashMap<String, GroupChannelTimestamp>();
		 SQLiteDatabase mSQLiteDatabase = null;
		 Cursor mCursor = null;   
		 try {
			 mSQLiteDatabase = getSqLiteDatabase();
			 mSQLiteDatabase.beginTransaction();
			 mCursor = mSQLiteDatabase.query("table_channel_group_stamp", null, null, null, null, null, null);
			 GroupChannelTimestamp stamp = null;
			 if(mCursor != null){
				for(mCursor.moveToFirst();!mCursor.isAfterLast();mCursor.moveToNext()){
					stamp = new GroupChannelTimestamp();
					String group_id = mCursor.getString(mCursor.getColumnIndex("channel_group_stamp_id"));
					String channels_updated = mCursor.getString(mCursor.getColumnIndex("channel_group_stamp_updated"));
					stamp.setGroup_id(group_id);
					stamp.setChannels_updated(channels_updated);
					mMap.put(stamp.getGroup_id(), stamp);
				}
				return mMap;
			 }
		} catch (Exception e) {
		   e.printStackTrace();	
		}finally{
			if(mSQLiteDatabase != null){
				mSQLiteDatabase.setTransactionSuccessful();
				mSQLiteDatabase.endTransaction();
			}
			dbTvAdapter.closeDb(mSQLiteDatabase, mCursor);
		}
		return mMap;
	}
	
	/**
	 * Keeps one stamp row per group by deleting any existing row for the group id and inserting
	 * the new one in the same transaction.
	 */
	public void insertGroupChannelTimestamp(GroupChannelTimestamp groupStamp){
		SQLiteDatabase mSQLiteDatabase = null;
		try {
			synchronized (Constant.writeLock) {
				mSQLiteDatabase = getSqLiteDatabase();
				mSQLiteDatabase.beginTransaction();
				
				mSQLiteDatabase.execSQL("delete from table_channel_group_stamp where channel_group_stamp_id=?;", new Object[]{groupStamp.getGroup_id()});
				ContentValues values = new ContentValues();
				values.put("channel_group_stamp_id", groupStamp.getGroup_id());
				values.put("channel_group_stamp_updated", groupStamp.getChannels_updated());
				mSQLiteDatabase.insert("table_channel_group_stamp", null, values);
				DebugUtil.debug("sync_channel", "插入分组频道时间戳["+groupStamp.getGroup_id()+"]["+groupStamp.getChannels_updated()+"]");
			}
		} catch (Exception e) {
			e.printStackTrace();
			DebugUtil.debug("W.TV", "插入频道分组时间戳失败.ChannelID["+groupStamp.getGroup_id()+"]"+e.getMessage());
		}finally{
			if(mSQLiteDatabase != null){
				mSQLiteDatabase.setTransactionSuccessful();
				mSQLiteDatabase.endTransaction();
			}
			dbTvAdapter.closeDb(mSQLiteDatabase, null);
		}
	}
	
	/**
	 * Deletes the stamp row of each key in deleteMap; the mapped values are not read.
	 */
	public void deleteGroupChannelTimestamp(Map<String,GroupChannelTimestamp> deleteMap){
		SQLiteDatabase mSQLiteDatabase = null;
		try {
			synchronized (Constant.writeLock) {
				mSQLiteDatabase = getSqLiteDatabase();
				mSQLiteDatabase.beginTransaction();
				for (String group_id : deleteMap.keySet()) {
					mSQLiteDatabase.execSQL("delete from table_channel_group_stamp where channel_group_stamp_id=?;", new Object[]{group_id});
					DebugUtil.debug("sync_channel", "删除分组频道时间戳["+group_id+"]");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(mSQLiteDatabase != null){
				mSQLiteDatabase.setTransactionSuccessful();
				mSQLiteDatabase.endTransaction();
			}
			dbTvAdapter.closeDb(mSQLiteDatabase, null);
		}

	}
	
	/**
	 * Appends every channel to table_channel, each under its own group id; rows already stored are
	 * kept, so deleteChannelByGroupID is the way to clear a group first.
	 */
	public void insertChannelList(List<Channel> channels){
		SQLiteDatabase mSQLiteDatabase = null;
		try {
			synchronized (Constant.writeLock) {
			
				mSQLiteDatabase = getSqLiteDatabase();
				mSQLiteDatabase.beginTransaction();
				for (Channel c : channels) {
					ContentValues values = new ContentValues();
					values.put("channel_id", c.getId());
					values.put("channel_name", c.getName());
					values.put("channel_hot", c.getHot());
					values.put("channel_playback", c.getPlayback());
					values.put("channel_imageurl", c.getImage().getUrl());
					values.put("channel_group_id", c.getGroup_id());
					mSQLiteDatabase.insert("table_channel", null, values);
				}
				
				// This check only guards the log line, which reads the group id of the first
				// channel and assumes the whole list belongs to one group.
				if(channels!=null&&channels.size()>0){
					DebugUtil.debug("sync_channel", "分组ID["+channels.get(0).getGroup_id()+"]插入频道数量["+channels.size()+"]");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(mSQLiteDatabase != null){
				mSQLiteDatabase.setTransactionSuccessful();
				mSQLiteDatabase.endTransaction();
			}
			dbTvAdapter.closeDb(mSQLiteDatabase, null);
		}
	}
	
	/**
	 * Returns the channels stored for one group, setting each one's group id from the argument.
	 */
	public List<Channel> loadChannelsByGroupId(String group_id){
		List<Channel> channelList = new ArrayList<Channel>();
		SQLiteDatabase mSQLiteDatabase = null;
		Cursor mCursor = null;
		try {
			mSQLiteDatabase = getSqLiteDatabase();
			mSQLiteDatabase.beginTransaction();
			mCursor = mSQLiteDatabase.query("table_channel", null, "channel_group_id=?", new String[]{group_id}, null, null, null);
			Channel c = null;
			if(mCursor != null){
				for(mCursor.moveToFirst();!mCursor.isAfterLast();mCursor.moveToNext()){
					c = new Channel();
					String channel_id = mCursor.getString(mCursor.getColumnIndex("channel_id"));
					String channel_name = mCursor.getString(mCursor.getColumnIndex("channel_name"));
					String image_url = mCursor.getString(mCursor.getColumnIndex("channel_imageurl"));
					String hot = mCursor.getString(mCursor.getColumnIndex("channel_hot"));
					int playback = mCursor.getInt(mCursor.getColumnIndex("channel_playback"));
					c.setId(channel_id);
					c.setName(channel_name);
					Image image = new Image();
					image.setUrl(image_url);
					c.setImage(image);
					// channel_hot is read as text and parsed; a null or non-numeric value throws,
					// and the method then returns the channels read before that row.
					c.setHot(Integer.parseInt(hot));
					c.setGroup_id(group_id);
					c.setPlayback(playback);
					channelList.add(c);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(mSQLiteDatabase != null){
				mSQLiteDatabase.setTransactionSuccessful();
				mSQLiteDatabase.endTransaction();
			}
			dbTvAdapter.closeDb(mSQLiteDatabase, mCursor);
		}
		DebugUtil.debug("分组ID："+group_id+" 频道数量："+channelList.size());
		return channelList;
	}
	
	/**
	 * Returns the first channel row with this id, or null when there is none or the read fails
	 * before the first row is built.
	 */
	public Channel loadChannelByID(String channelID){
		List<Channel> channelList = null;
		SQLiteDatabase mSQLiteDatabase = null;
		Cursor mCursor = null;
		try {
			mSQLiteDatabase = getSqLiteDatabase();
			mSQLiteDatabase.beginTransaction();
			mCursor = mSQLiteDatabase.query("table_channel", null, "channel_id=?", new String[]{channelID}, null, null, null);
			Channel c = null;
			if(mCursor != null){
				for(mCursor.moveToFirst();!mCursor.isAfterLast();mCursor.moveToNext()){
					if(channelList == null) channelList = new ArrayList<Channel>();
					c = new Channel();
					String channel_id = mCursor.getString(mCursor.getColumnIndex("channel_id"));
					String channel_name = mCursor.getString(mCursor.getColumnIndex("channel_name"));
					String image_url = mCursor.getString(mCursor.getColumnIndex("channel_imageurl"));
					String hot = mCursor.getString(mCursor.getColumnIndex("channel_hot"));
					int playback = mCursor.getInt(mCursor.getColumnIndex("channel_playback"));
					c.setPlayback(playback);
					c.setId(channel_id);
					c.setName(channel_name);
					Image image = new Image();
					image.setUrl(image_url);
					c.setImage(image);
					c.setHot(Integer.parseInt(hot));
					channelList.add(c);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(mSQLiteDatabase != null){
				mSQLiteDatabase.setTransactionSuccessful();
				mSQLiteDatabase.endTransaction();
			}
			dbTvAdapter.closeDb(mSQLiteDatabase, mCursor);
		}
		return (channelList!=null&&channelList.size()>0)?channelList.get(0):null;
	}
	
	/**
	 * Removes every channel of one group, which insertChannelList does not do before appending.
	 */
	public void deleteChannelByGroupID(String group_id){
		SQLiteDatabase mSQLiteDatabase = null;
		try {
			synchronized (Constant.writeLock) {
				mSQLiteDatabase = getSqLiteDatabase();
				mSQLiteDatabase.beginTransaction();
				mSQLiteDatabase.execSQL("delete from table_channel where channel_group_id=?;", new Object[]{group_id});
				DebugUtil.debug("sync_channel","删除分组频道成功，分组ID["+group_id+"].");
			}
		} catch (Exception e) {
			DebugUtil.debug("sync_channel","删除分组频道异常，分组ID["+group_id+"].");
		}finally{
			if(mSQLiteDatabase != null){
				mSQLiteDatabase.setTransactionSuccessful();
				mSQLiteDatabase.endTransaction();
			}
			dbTvAdapter.closeDb(mSQLiteDatabase, null);
		}
	}
	
	/**
	 * Reads all recommended channels in table order; a failure partway, for example an unparsable
	 * channel_recommend_hot, returns the channels built so far.
	 */
	public List<Channel> loadChannelRecommendList(){
		List<Channel> channelList = new ArrayList<Channel>();
		SQLiteDatabase mSQLiteDatabase = null;
		Cursor mCursor = null;
		try {
			mSQLiteDatabase = getSqLiteDatabase();
			mSQLiteDatabase.beginTransaction();
			mCursor = mSQLiteDatabase.query("table_recommend_channel", null, null, null, null, null, null);
			Channel c = null;
			if(mCursor != null){
				for(mCursor.moveToFirst();!mCursor.isAfterLast();mCursor.moveToNext()){
					c = new Channel();
					String channel_id = mCursor.getString(mCursor.getColumnIndex("channel_recommend_id"));
					String channel_name = mCursor.getString(mCursor.getColumnIndex("channel_recommend_name"));
					String image_url = mCursor.getString(mCursor.getColumnIndex("channel_recommend_imageurl"));
					String hot = mCursor.getString(mCursor.getColumnIndex("channel_recommend_hot"));
					int playback = mCursor.getInt(mCursor.getColumnIndex("channel_recommend_playback"));
					c.setId(channel_id);
					c.setPlayback(playback);
					c.setName(channel_name);
					Image image = new Image();
					image.setUrl(image_url);
					c.setImage(image);
					c.setHot(Integer.parseInt(hot));
					channelList.add(c);
				}
				return channelList;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(mSQLiteDatabase != null){
				mSQLiteDatabase.setTransactionSuccessful();
				mSQLiteDatabase.endTransaction();
			}
			dbTvAdapter.closeDb(mSQLiteDatabase, mCursor);
		}
		return channelList;
	}
	
	/**
	 * Empties the recommended-channel table.
	 */
	public void deleteChannelRecommend(){
		SQLiteDatabase mSQLiteDatabase = null;
		try {
			synchronized (Constant.writeLock) {
				mSQLiteDatabase = getSqLiteDatabase();
				mSQLiteDatabase.beginTransaction();
				mSQLiteDatabase.execSQL("delete from table_recommend_channel;");
				DebugUtil.debug("W.TV", "删除推荐频道成功");
			}
		}catch (Exception e) {
			DebugUtil.debug("W.TV", "删除推荐分组频道异常");
		}finally{
			if(mSQLiteDatabase != null){
				mSQLiteDatabase.setTransactionSuccessful();
				mSQLiteDatabase.endTransaction();
			}
			dbTvAdapter.closeDb(mSQLiteDatabase, null);
		}
	}
	
	/**
	 * Replaces the whole recommended list: the table is emptied and every channel is inserted
	 * inside the same transaction. Group ids are not stored, though the log line reads the first
	 * channel's.
	 */
	public void insertChannelRecommendList(List<Channel> channels){
		SQLiteDatabase mSQLiteDatabase = null;
		try {
			synchronized (Constant.writeLock) {
			
				mSQLiteDatabase = getSqLiteDatabase();
				mSQLiteDatabase.beginTransaction();
				mSQLiteDatabase.execSQL("delete from table_recommend_channel;");
				for (Channel c : channels) {
					ContentValues values = new ContentValues();
					values.put("channel_recommend_id", c.getId());
					values.put("channel_recommend_name", c.getName());
					values.put("channel_recommend_hot", c.getHot());
					values.put("channel_recommend_imageurl", c.getImage().getUrl());
					values.put("channel_recommend_playback", c.getPlayback());
					mSQLiteDatabase.insert("table_recommend_channel", null, values);
				}
				
				if(channels!=null&&channels.size()>0){
					DebugUtil.debug("W.TV", "分组ID["+channels.get(0).getGroup_id()+"]插入频道数量["+channels.size()+"]");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(mSQLiteDatabase != null){
				mSQLiteDatabase.setTransactionSuccessful();
				mSQLiteDatabase.endTransaction();
			}
			dbTvAdapter.closeDb(mSQLiteDatabase, null);
		}
	}
	
	/**
	 * Empties the recent-play channel table, the same end state as insertRecentPlayChannel with an
	 * empty list.
	 */
	public void deleteChannelRecent(){
		SQLiteDatabase mSQLiteDatabase = null;
		try {
			synchronized (Constant.writeLock) {
				
				mSQLiteDatabase = getSqLiteDatabase();
				mSQLiteDatabase.beginTransaction();
				
				mSQLiteDatabase.execSQL("delete from table_recentplay_channel;");
				
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(mSQLiteDatabase != null){
				mSQLiteDatabase.setTransactionSuccessful();
				mSQLiteDatabase.endTransaction();
			}
			dbTvAdapter.closeDb(mSQLiteDatabase, null);
		}
	}
	
	/**
	 * Returns a drama's saved playback progress as a map with teleplay_id, teleplay_index and
	 * teleplay_position strings, or null when none is stored; if several rows match, the last one
	 * fills the map.
	 */
	public Map<String, String> loadTeleplayLatestById(String teleplay_id) {
		Map<String,String> map = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = getSqLiteDatabase();
			db.beginTransaction();
			cursor = db.query("table_teleplay_latest", null, "teleplay_id=?", new String[]{teleplay_id}, null, null, null);
			if(cursor!=null){
				for(cursor.moveToFirst();!cursor.isAfterLast();cursor.moveToNext()){
					map = new HashMap<String, String>();
					String teleplay_index = cursor.getString(cursor.getColumnIndex("teleplay_lastest_index"));
					String teleplay_position = cursor.getString(cursor.getColumnIndex("teleplay_lastest_position"));
					map.put("teleplay_id", teleplay_id);
					map.put("teleplay_index", teleplay_index);
					map.put("teleplay_position", teleplay_position);
					DebugUtil.debug(teleplay_id+"=="+teleplay_index+"=="+teleplay_position);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(db != null){
				db.setTransactionSuccessful();
				db.endTransaction();
			}
			dbTvAdapter.closeDb(db, cursor);
		}
		return map;
	}
	
	/**
	 * Keeps a single progress row per drama by deleting any existing row for teleplay_id and then
	 * inserting the new index and position.
	 */
	public void insertTeleplayLatest(String teleplay_id,String index,String position){
		SQLiteDatabase mSQLiteDatabase = null;
		try {
			synchronized (Constant.writeLock) {
				mSQLiteDatabase = getSqLiteDatabase();
				mSQLiteDatabase.beginTransaction();
				mSQLiteDatabase.execSQL("delete from table_teleplay_latest where teleplay_id=?;", new Object[]{teleplay_id});
				ContentValues values = new ContentValues();
				values.put("teleplay_id", teleplay_id);
				values.put("teleplay_lastest_index", index);
				values.put("teleplay_lastest_position", position);
				mSQLiteDatabase.insert("table_teleplay_latest", null, values);
				DebugUtil.debug("W.TV", "插入最近播放成功["+teleplay_id+"]");
			}
		} catch (Exception e) {
			e.printStackTrace();
			DebugUtil.debug("W.TV", "插入最近播放失败["+teleplay_id+"]");
		}finally{
			if(mSQLiteDatabase != null){
				mSQLiteDatabase.setTransactionSuccessful();
				mSQLiteDatabase.endTransaction();
			}
			dbTvAdapter.closeDb(mSQLiteDatabase, null);
		}
	}
	
	/**
	 * Deletes the user-added links stored under name; the link argument is not used, so every row
	 * with that name goes.
	 */
	public void deleteUserAdd(String name,String link){
		SQLiteDatabase mSQLiteDatabase = null;
		try {
			synchronized (Constant.writeLock) {
				mSQLiteDatabase = getSqLiteDatabase();
				mSQLiteDatabase.beginTransaction();
				 mSQLiteDatabase.execSQL("delete from table_user_link where name=?;", new Object[]{name}) ;
			}
		} catch (Exception e) {
			e.printStackTrace();
			DebugUtil.debug("W.TV", "删除最近播放失败["+name+"]");
		}finally{
			if(mSQLiteDatabase != null){
				mSQLiteDatabase.setTransactionSuccessful();
				mSQLiteDatabase.endTransaction();
			}
			dbTvAdapter.closeDb(mSQLiteDatabase, null);
		}
	}
	
	/**
	 * Stores a user link under name, first deleting any earlier row with the same name, so each
	 * name keeps one link.
	 */
	public void insertUserAdd(String name,String link){
		SQLiteDatabase mSQLiteDatabase = null;
		try {
			synchronized (Constant.writeLock) {
				mSQLiteDatabase = getSqLiteDatabase();
				mSQLiteDatabase.beginTransaction();
				mSQLiteDatabase.execSQL("delete from table_user_link where name=?;", new Object[]{name});
				ContentValues values = new ContentValues();
				values.put("name", name);
				values.put("link", link);
				mSQLiteDatabase.insert("table_user_link", null, values);
				DebugUtil.debug("W.TV", "插入最近播放成功["+name+"]");
			}
		} catch (Exception e) {
			e.printStackTrace();
			DebugUtil.debug("W.TV", "插入最近播放失败["+name+"]");
		}finally{
			if(mSQLiteDatabase != null){
				mSQLiteDatabase.setTransactionSuccessful();
				mSQLiteDatabase.endTransaction();
			}
			dbTvAdapter.closeDb(mSQLiteDatabase, null);
		}
	}
	
	/**
	 * Reads all user-added links in table order, filling the public name and link fields directly;
	 * an empty table gives an empty list.
	 */
	public List<UserLink> loadUserAddLink(){
		List<UserLink> linkList = new ArrayList<UserLink>();
		SQLiteDatabase mSQLiteDatabase = null;
		Cursor mCursor = null;
		try {
			mSQLiteDatabase = getSqLiteDatabase();
			mSQLiteDatabase.beginTransaction();
			mCursor = mSQLiteDatabase.query("table_user_link", null, null, null, null, null, null);
			UserLink userlink = null;
			if(mCursor != null){
				for(mCursor.moveToFirst(); !mCursor.isAfterLast();mCursor.moveToNext()){
					userlink = new UserLink();
					userlink.name = mCursor.getString(mCursor.getColumnIndex("name"));
					userlink.link = mCursor.getString(mCursor.getColumnIndex("link"));
					linkList.add(userlink);
				}
				return linkList;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(mSQLiteDatabase != null){
				mSQLiteDatabase.setTransactionSuccessful();
				mSQLiteDatabase.endTransaction();
			}
			dbTvAdapter.closeDb(mSQLiteDatabase, mCursor);
		}
		return linkList;
	}

}
