// Stand-in for the live-show SDK's lost room-list screen (UShow): a list of the rooms the SDK's
// RoomListRequester fetches, three to a row (RoomGridAdapter), and the SDK's settings: server host,
// port and room-list path (this machine), cipher and sdk keys, photo directory.
package com.um.ushow.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.um.ushow.main.PullToRefresh.PullToRefreshListView;
import com.um.ushow.main.data.Room;
import com.um.ushow.main.data.RoomListParser;
import com.um.ushow.main.file.Listener;
import com.um.ushow.main.file.RoomListRequester;
import com.um.ushow.main.response.ApiResponse;
import com.um.ushow.main.roomlist.RoomGridAdapter;
import com.um.ushow.main.util.CrashHandler;
import com.um.ushow.main.util.Logger;
import com.um.ushow.main.util.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class UShow extends Activity implements Listener {
	public static UShow instance;
	public static Context appContext;
	public static String downloadParam = "";
	public static String tagText = "127.0.0.1";
	public static int defaultPort = 8080;
	public static String roomListPath = "/roomlist";
	public static String cipherKey = "";
	public static String sdkKey = "";
	public static String photoDir = StorageUtil.getExternalStorageRootPath() + File.separator + "ushow" + File.separator + "photo";
	public static boolean enabled = false;
	public static boolean disabled = false;

	private final ArrayList<Room> rooms = new ArrayList<Room>();
	private RoomGridAdapter adapter;
	private LoadingDialog downloadDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		appContext = getApplicationContext();
		CrashHandler.getInstance().install();
		PullToRefreshListView list = new PullToRefreshListView(this);
		adapter = new RoomGridAdapter(this, list, rooms);
		list.setAdapter(adapter);
		setContentView(list);
		new RoomListRequester(this).requestRoomList(this, 0, 1, 30, 0);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (instance == this) instance = null;
		super.onDestroy();
	}

	@Override
	public void onResult(ApiResponse data, int requestId) {
		RoomListParser parser = data == null ? null : data.getRoomListParser();
		if (parser == null) return;
		adapter.applyParser(parser);
		rooms.clear();
		if (parser.room != null) rooms.addAll(Arrays.asList(parser.room));
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onTimeout() {
		Logger.log("UShow", "room list request failed");
	}

	// a step of the plug-in install (2 downloaded, 3 installed); the stand-in only logs it
	public void sendRecordData(int step) {
		Logger.log("UShow", "record " + step);
	}

	public void setDownloadDialog(boolean show) {
		if (show) {
			if (downloadDialog == null) downloadDialog = new LoadingDialog(this, "\u4e0b\u8f7d\u4e2d...");
			downloadDialog.show();
		} else if (downloadDialog != null) {
			downloadDialog.dismiss();
			downloadDialog = null;
		}
	}
}
