/*
 * Defines the local SQLite schema for the app and manages the database's lifecycle through
 * Android's SQLiteOpenHelper. Each table and column name is a public constant. Each SQL_ constant
 * builds a CREATE TABLE IF NOT EXISTS statement from those names, so other code can write queries
 * with exactly the same strings. onCreate runs every statement on a new database file. onUpgrade
 * drops most tables and then calls onCreate to rebuild them. The helper opens the file lazily on
 * first use, and closeDB closes both the open connection and the helper.
 */
package com.elritia.mobiletv.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elritia.mobiletv.common.DebugUtil;

public class DBTvAdapter extends SQLiteOpenHelper {
	/**
	 * Both onCreate and onUpgrade pass this tag to DebugUtil.debug, so all lifecycle messages
	 * share one log tag.
	 */
	public static final String TAG = "SQLite";

	/**
	 * This is the file name in the app's databases directory. Changing it makes the helper see a
	 * new, empty file and run onCreate there, while the file under the old name stays on disk
	 * untouched.
	 */
	public static final String DATABASE_NAME = "subscribeInfo.db";
	/**
	 * Raising the value, for example from 12 to 13, makes SQLiteOpenHelper call onUpgrade(db, 12,
	 * 13) once, the next time an existing file is opened. Lowering it below the stored version
	 * calls onDowngrade instead, which this class does not override, so the default implementation
	 * throws.
	 */
	public static final int DATABASE_VERSION = 12;// 升级数据库时要修改的换版本号

	// 表名
	public static final String TV_TABLE_NAME = "subscribeTV";
	public static final String TABLE_TV_PROGRAM = "table_tv_program";
	public static final String TABLE_TV_LINK = "table_tv_link";
	public static final String TABLE_TV_TIMESTAMP = "table_tv_timestamp";
	public static final String TABLE_MOVIE_FAVOR = "table_movie_favor";
	public static final String TABLE_TELEPLAY_FAVOR = "table_teleplay_favor";
	public static final String TABLE_CHANNEL = "table_channel";
	public static final String TABLE_FAVOR_CHANNEL = "table_favor_channel";
	public static final String TABLE_RECOMMEND_CHANNEL = "table_recommend_channel";
	public static final String TABLE_RECENTPLAY_CHANNEL = "table_recentplay_channel";
	public static final String TABLE_CHANNEL_GROUP = "table_channel_group";
	public static final String TABLE_CHANNEL_GROUP_STAMP = "table_channel_group_stamp";
	public static final String TABLE_TELEPLAY_LATEST = "table_teleplay_latest";
	public static final String TABLE_RECENTPLAY_VIDEO = "table_recentplay_video";
	public static final String TABLE_USER_LINK = "table_user_link";

	// 字段
	public static final String TV_ID = "tv_id";
	public static final String TV_DATA = "tv_data";
	public static final String TV_DATE = "tv_date";
	public static final String TV_TIME = "tv_time";
	public static final String TV_NAME = "tv_name";
	public static final String TV_MNAME = "tv_tvname";
	public static final String TV_OTHER = "tv_other";
	public static final String TV_MUUID = "tv_muuid";
	/**
	 * This is the one INTEGER column in subscribeTV; every other column there, including the tv_id
	 * primary key, is TEXT.
	 */
	public static final String TV_IS_SUBSCRIBE = "tv_subscribe";
	// 台标的存取
	public static final String TV_IDS = "TV_IDS";
	public static final String TV_LINK_ID = "TV_LINK_ID";
	public static final String TV_LINK_UUID = "TV_LINK_UUID";
	public static final String TV_LINK_URL = "TV_LINK_URL";
	public static final String TV_LINK_QUALITY = "TV_LINK_QUALITY";
	public static final String TV_LINK_SOURCE = "TV_LINK_SOURCE";
	public static final String TV_LINK_STREAM_TYPE = "TV_LINK_STREAM_TYPE";
	public static final String TV_LINK_IMAGE_URL = "TV_LINK_IMAGE_URL";
	// 节目单的存取
	public static final String PROGRAM_ID = "PROGRAM_ID";
	public static final String PROGRAM_TV_UUID = "PROGRAM_TV_UUID";
	public static final String PROGRAM_PLAY_DATE = "PROGRAM_PLAY_DATE";
	public static final String PROGRAM_PLAY_TIME = "PROGRAM_PLAY_TIME";
	public static final String PROGRAM_PLAY_TITLE = "PROGRAM_PLAY_TITLE";

	// 节目单的时间戳
	public static final String TV_TIMESTAMP_UUID = "TV_TIMESTAMP_UUID";
	public static final String TV_TIMESTAMP_PLAY = "TV_TIMESTAMP_PLAY";
	public static final String TV_TIMESTAMP_LINK = "TV_TIMESTAMP_LINK";
	// 电影收藏
	public static final String MOVIE_UUID = "movie_uuid";
	public static final String MOVIE_ID = "movie_id";
	public static final String MOVIE_NAME = "movie_name";
	public static final String MOVIE_PIC_URL = "movie_pic_url";
	// 电视剧收藏
	public static final String TELEPLAY_UUID = "teleplay_uuid";
	public static final String TELEPLAY_ID = "teleplay_id";
	public static final String TELEPLAY_NAME = "teleplay_name";
	public static final String TELEPLAY_NUMBER = "teleplay_number";
	/**
	 * The column string is teleplay_latest_count, which differs from the constant's name. Queries
	 * should refer to the constant, not to a spelled-out column name.
	 */
	public static final String TELEPLAY_LATEST_NUMBER = "teleplay_latest_count";
	public static final String TELEPLAY_PIC_URL = "teleplay_pic_url";

	public static final String CHANNEL_UUID = "channel_uuid";
	public static final String CHANNEL_ID = "channel_id";
	public static final String CHANNEL_PLAYBACK = "channel_playback";
	public static final String CHANNEL_NAME = "channel_name";
	public static final String CHANNEL_IMAGEURL = "channel_imageurl";
	/**
	 * The channel table, the favourite and recommended channel tables, and the channel group table
	 * all reuse this constant as a column, so the same column name holds the group id in all four.
	 * The recent-play channel table has no group column.
	 */
	public static final String CHANNEL_GROUP_ID = "channel_group_id";
	public static final String CHANNEL_HOT = "channel_hot";
	
	public static final String CHANNEL_FAVOR_UUID = "channel_favor_uuid";
	public static final String CHANNEL_FAVOR_ID = "channel_favor_id";
	public static final String CHANNEL_FAVOR_PLAYBACK = "channel_favor_playback";
	public static final String CHANNEL_FAVOR_NAME = "channel_favor_name";
	public static final String CHANNEL_FAVOR_IMAGEURL = "channel_favor_imageurl";
	public static final String CHANNEL_FAVOR_HOT = "channel_favor_hot";

	public static final String CHANNEL_RECOMMEND_UUID = "channel_recommend_uuid";
	public static final String CHANNEL_RECOMMEND_ID = "channel_recommend_id";
	public static final String CHANNEL_RECOMMEND_PLAYBACK = "channel_recommend_playback";
	public static final String CHANNEL_RECOMMEND_NAME = "channel_recommend_name";
	public static final String CHANNEL_RECOMMEND_IMAGEURL = "channel_recommend_imageurl";
	public static final String CHANNEL_RECOMMEND_HOT = "channel_recommend_hot";
	
	public static final String CHANNEL_RECENTPLAY_UUID = "channel_recentplay_uuid";
	public static final String CHANNEL_RECENTPLAY_ID = "channel_recentplay_id";
	public static final String CHANNEL_RECENTPLAY_PLAYBACK = "channel_recentplay_playback";
	public static final String CHANNEL_RECENTPLAY_NAME = "channel_recentplay_name";
	public static final String CHANNEL_RECENTPLAY_IMAGEURL = "channel_recentplay_imageurl";

	public static final String CHANNEL_GROUP_NAME = "channel_group_name";
	public static final String CHANNEL_GROUP_CHILD = "channel_group_child";
	public static final String CHANNEL_GROUP_PARENT_ID = "channel_group_parent_id";

	public static final String CHANNEL_GROUP_STAMP_ID = "channel_group_stamp_id";
	public static final String CHANNEL_GROUP_STAMP_UPDATED = "channel_group_stamp_updated";

	// 点播档案记录
	public static final String TELEPLAY_LASTEST_INDEX = "teleplay_lastest_index";
	public static final String TELEPLAY_LASTEST_POSITION = "teleplay_lastest_position";
	public static final String VIDEO_UUID = "video_uuid";
	public static final String VIDEO_ID = "video_id";
	public static final String VIDEO_NAME = "video_name";
	public static final String VIDEO_PIC_URL = "video_pic_url";
	public static final String VIDEO_TYPE = "video_type";
	// 常用网址
	public static final String USER_ADD_NAME="name";
	public static final String USER_ADD_LINK="link";

	// 建立预约节目数据库
	public static final String SQL_TV_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ TV_TABLE_NAME + "(" + TV_ID + "  TEXT PRIMARY KEY," + TV_DATA
			+ " TEXT, " + TV_DATE + " TEXT, " + TV_TIME + " TEXT, " + TV_NAME
			+ " TEXT," + TV_OTHER + " TEXT," + TV_MNAME + " TEXT," + TV_MUUID
			+ " TEXT," + TV_IS_SUBSCRIBE + " INTEGER)";

	// 节目单
	public static final String SQL_TABLE_PROGRAM = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_TV_PROGRAM
			+ " ("
			+ PROGRAM_ID
			+ " INTEGER  PRIMARY KEY  AUTOINCREMENT,"
			+ PROGRAM_TV_UUID
			+ " TEXT,"
			+ PROGRAM_PLAY_DATE
			+ " TEXT,"
			+ PROGRAM_PLAY_TIME
			+ " TEXT," + PROGRAM_PLAY_TITLE + " TEXT)";
	// 台标
	public static final String SQL_TABLE_TV_LINK = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_TV_LINK
			+ " ("
			+ TV_IDS
			+ " INTEGER  PRIMARY KEY  AUTOINCREMENT,"
			+ TV_LINK_ID
			+ " TEXT,"
			+ TV_LINK_UUID
			+ " TEXT,"
			+ TV_LINK_URL
			+ " TEXT,"
			+ TV_LINK_QUALITY
			+ " TEXT,"
			+ TV_LINK_SOURCE
			+ " TEXT,"
			+ TV_LINK_STREAM_TYPE
			+ " TEXT," + TV_LINK_IMAGE_URL + " TEXT)";

	// 时间戳
	public static final String SQL_TABLE_TIMESTAMP = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_TV_TIMESTAMP
			+ " ("
			+ TV_TIMESTAMP_UUID
			+ " TEXT PRIMARY KEY,"
			+ TV_TIMESTAMP_PLAY
			+ " TEXT,"
			+ TV_TIMESTAMP_LINK + " TEXT)";
	// 电影收藏
	public static final String SQL_TABLE_MOVIE_FAVOR = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_MOVIE_FAVOR
			+ " ("
			+ MOVIE_UUID
			+ " TEXT PRIMARY KEY,"
			+ MOVIE_ID
			+ " TEXT,"
			+ MOVIE_NAME
			+ " TEXT,"
			+ MOVIE_PIC_URL + " TEXT)";

	// 电视剧收藏
	public static final String SQL_TABLE_TELEPLAY_FAVOR = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_TELEPLAY_FAVOR
			+ " ("
			+ TELEPLAY_UUID
			+ " TEXT PRIMARY KEY,"
			+ TELEPLAY_ID
			+ " TEXT,"
			+ TELEPLAY_NAME
			+ " TEXT,"
			+ TELEPLAY_NUMBER
			+ " TEXT,"
			+ TELEPLAY_LATEST_NUMBER
			+ " TEXT,"
			+ TELEPLAY_PIC_URL + " TEXT)";

	// 所有频道
	public static final String SQL_TABLE_CHANNEL = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_CHANNEL
			+ " ("
			+ CHANNEL_UUID
			+ " TEXT PRIMARY KEY,"
			+ CHANNEL_ID
			+ " TEXT,"
			+ CHANNEL_PLAYBACK
			+ " TEXT,"
			+ CHANNEL_NAME
			+ " TEXT,"
			+ CHANNEL_IMAGEURL
			+ " TEXT,"
			+ CHANNEL_GROUP_ID + " TEXT," + CHANNEL_HOT + " TEXT)";

	// 收藏频道
	public static final String SQL_TABLE_FAVOR_CHANNEL = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_FAVOR_CHANNEL
			+ " ("
			+ CHANNEL_FAVOR_UUID
			+ " TEXT PRIMARY KEY,"
			+ CHANNEL_FAVOR_ID
			+ " TEXT,"
			+ CHANNEL_FAVOR_PLAYBACK
			+ " TEXT,"
			+ CHANNEL_FAVOR_NAME
			+ " TEXT,"
			+ CHANNEL_FAVOR_IMAGEURL
			+ " TEXT,"
			+ CHANNEL_GROUP_ID
			+ " TEXT,"
			+ CHANNEL_FAVOR_HOT
			+ " TEXT)";
	
	// 推荐频道
	public static final String SQL_TABLE_RECOMMEND_CHANNEL = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_RECOMMEND_CHANNEL
			+ " ("
			+ CHANNEL_RECOMMEND_UUID
			+ " TEXT PRIMARY KEY,"
			+ CHANNEL_RECOMMEND_ID
			+ " TEXT,"
			+ CHANNEL_RECOMMEND_PLAYBACK
			+ " TEXT,"
			+ CHANNEL_RECOMMEND_NAME
			+ " TEXT,"
			+ CHANNEL_RECOMMEND_IMAGEURL
			+ " TEXT,"
			+ CHANNEL_GROUP_ID
			+ " TEXT,"
			+ CHANNEL_RECOMMEND_HOT
			+ " TEXT)";

	// 最近播放频道
	public static final String SQL_TABLE_RECENTPLAY_CHANNEL = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_RECENTPLAY_CHANNEL
			+ " ("
			+ CHANNEL_RECENTPLAY_UUID
			+ " TEXT PRIMARY KEY,"
			+ CHANNEL_RECENTPLAY_ID
			+ " TEXT,"
			+ CHANNEL_RECENTPLAY_PLAYBACK
			+ " TEXT,"
			+ CHANNEL_RECENTPLAY_NAME
			+ " TEXT,"
			+ CHANNEL_RECENTPLAY_IMAGEURL
			+ " TEXT)";
	

	// 频道分组
	public static final String SQL_TABLE_CHANNEL_GROUP = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_CHANNEL_GROUP
			+ " ("
			+ CHANNEL_GROUP_ID
			+ " TEXT,"
			+ CHANNEL_GROUP_NAME
			+ " TEXT,"
			+ CHANNEL_GROUP_CHILD
			+ " TEXT,"
			+ CHANNEL_GROUP_PARENT_ID + " TEXT)";

	// 频道分组更新时间
	public static final String SQL_TABLE_CHANNEL_GROUP_STAMP = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_CHANNEL_GROUP_STAMP
			+ " ("
			+ CHANNEL_GROUP_STAMP_ID
			+ " TEXT,"
			+ CHANNEL_GROUP_STAMP_UPDATED + " TEXT)";

	// 点播最近一剧集 档案记录
	public static final String SQL_TABLE_TELEPLAY_LATEST = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_TELEPLAY_LATEST
			+ " ("
			+ TELEPLAY_ID
			+ " TEXT,"
			+ TELEPLAY_LASTEST_INDEX
			+ " TEXT," + TELEPLAY_LASTEST_POSITION + " TEXT)";

	// 已播放视频档案记录
	public static final String SQL_TABLE_RECENTPLAY_VIDEO = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_RECENTPLAY_VIDEO
			+ " ("
			+ VIDEO_UUID
			+ " TEXT PRIMARY KEY,"
			+ VIDEO_ID
			+ " TEXT,"
			+ VIDEO_NAME
			+ " TEXT,"
			+ VIDEO_PIC_URL
			+ " TEXT,"
			+ VIDEO_TYPE + " TEXT)";
	// 常用网址
	public static final String SQL_TABLE_USER_ADD = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_USER_LINK
			+ " ("
			+ USER_ADD_NAME
			+ " TEXT,"
			+ USER_ADD_LINK
			+ " TEXT)";

	/**
	 * Passing null as the cursor factory gives default cursors. The constructor does not open the
	 * file; the first getReadableDatabase or getWritableDatabase call does, and that call runs
	 * onCreate or onUpgrade when needed.
	 */
	public DBTvAdapter(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * SQLiteOpenHelper calls this only when the file has no stored version yet, and runs it inside
	 * a transaction, so a failing statement rolls back every table created before it.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) { // 数据库第一次被创建时onCreate会被调用
		DebugUtil.debug(TAG, "on database create");
		// The tables have no foreign keys between them, so the order of these statements does not
		// matter. Because each one uses IF NOT EXISTS, onUpgrade can call this method again and
		// the tables it kept are left as they are.
		db.execSQL(SQL_TV_TABLE);
		db.execSQL(SQL_TABLE_PROGRAM);
		db.execSQL(SQL_TABLE_TV_LINK);
		db.execSQL(SQL_TABLE_TIMESTAMP);
		db.execSQL(SQL_TABLE_MOVIE_FAVOR);
		db.execSQL(SQL_TABLE_TELEPLAY_FAVOR);
		db.execSQL(SQL_TABLE_CHANNEL);
		db.execSQL(SQL_TABLE_FAVOR_CHANNEL);
		db.execSQL(SQL_TABLE_RECOMMEND_CHANNEL);
		db.execSQL(SQL_TABLE_RECENTPLAY_CHANNEL);
		db.execSQL(SQL_TABLE_CHANNEL_GROUP);
		db.execSQL(SQL_TABLE_CHANNEL_GROUP_STAMP);
		db.execSQL(SQL_TABLE_TELEPLAY_LATEST);
		db.execSQL(SQL_TABLE_RECENTPLAY_VIDEO);
		db.execSQL(SQL_TABLE_USER_ADD);
	}

	/**
	 * Any change to DATABASE_VERSION runs this on existing installs, and every table dropped here
	 * loses its rows. Favourite channels, channel groups and the latest teleplay
	 * records are not dropped, so they keep their data and their old columns across upgrades. The
	 * CREATE TABLE IF NOT EXISTS statements in onCreate skip those tables because they already
	 * exist. A column added to one of them only reaches fresh installs unless it is also dropped
	 * or altered here.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		DebugUtil.debug(TAG, "on database update");
		// Dropping a table removes its rows along with its definition. The following onCreate call
		// then rebuilds each table with the column set of the current constants.
		db.execSQL("DROP TABLE IF EXISTS  " + TV_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS  " + TABLE_TV_PROGRAM);
		db.execSQL("DROP TABLE IF EXISTS  " + TABLE_TV_LINK);
		db.execSQL("DROP TABLE IF EXISTS  " + TABLE_TV_TIMESTAMP);
		db.execSQL("DROP TABLE IF EXISTS  " + TABLE_CHANNEL);
		db.execSQL("DROP TABLE IF EXISTS  " + TABLE_CHANNEL_GROUP_STAMP);
		db.execSQL("DROP TABLE IF EXISTS  " + TABLE_RECENTPLAY_CHANNEL);
		db.execSQL("DROP TABLE IF EXISTS  " + TABLE_RECOMMEND_CHANNEL);
		db.execSQL("DROP TABLE IF EXISTS  " + TABLE_MOVIE_FAVOR);
		db.execSQL("DROP TABLE IF EXISTS  " + TABLE_TELEPLAY_FAVOR);
		db.execSQL("DROP TABLE IF EXISTS  " + TABLE_RECENTPLAY_VIDEO);
		db.execSQL("DROP TABLE IF EXISTS  " + TABLE_USER_LINK);
		// This runs in the same upgrade transaction, so if any CREATE fails, the drops above are
		// rolled back too, and the stored version stays at its old value.
		onCreate(db);
	}

	/**
	 * This is called every time a connection is opened, after any create or upgrade step has
	 * finished. It only delegates to the base class.
	 */
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}
	/**
	 * 关闭
	 * 
	 * @param db
	 * @param c
	 */
	public void closeDb(SQLiteDatabase db, Cursor c) {
		// Only the cursor is closed here; the database connection stays open for further queries.
		// A null cursor is skipped, so callers can pass a cursor that was never assigned.
		if (c != null)
			c.close();
	}

	public void closeDB() {
		try {
			// getWritableDatabase returns the connection that is already open, or opens one,
			// running onCreate or onUpgrade first if needed. Closing it then ends the shared
			// connection for every user of this helper.
			SQLiteDatabase db = this.getWritableDatabase();
			db.close();
			// close() releases the helper's own reference. A later getWritableDatabase call on the
			// same instance opens a fresh connection.
			close();
		} catch (Exception e) {
			// Any failure while opening or closing is only printed, so the caller gets no sign
			// that the database may still be open.
			e.printStackTrace();
		}
	}

}
