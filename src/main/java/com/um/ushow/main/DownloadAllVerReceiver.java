/*
 * Finishes the full-version download. When DownloadManager reports a completed download whose id
 * matches the one stored under "downloadId" in the "allverdownload" preferences, it finds the
 * file's local path and rejects missing or tiny files. Otherwise it launches the system package
 * installer on the file and tells UShow to close its download dialog, and the stored id is then
 * reset to 0. chmodFile is a separate helper that runs a chmod shell command through Runtime.exec
 * and prints any IOException.
 */
package com.um.ushow.main;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import com.um.ushow.main.util.Logger;

import java.io.File;
import java.io.IOException;

public class DownloadAllVerReceiver extends BroadcastReceiver {

	private DownloadManager downloadManager;
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if(action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)){
			// Both the extra and the stored id default to 0, so a broadcast without an id still
			// matches when no id is stored.
			long downloadApkId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
			SharedPreferences sp = context.getSharedPreferences("allverdownload", 0);
			long downloadId = sp.getLong("downloadId", 0);
			if(downloadApkId == downloadId){
				DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterById(downloadApkId);
				downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		        Cursor c = downloadManager.query(query);
		        int columnCount = c.getColumnCount();
		        String path = null;
		        // Within a row, local_filename is preferred: a local_uri value is kept only until
		        // a local_filename column is reached, and the break stops later columns from
		        // replacing it.
		        while(c.moveToNext()){
			        for(int j = 0; j < columnCount; j++){
			        	String columnName = c.getColumnName(j);
			            String string = c.getString(j);
			            Logger.log("DownloadAllVerReceiver", j + "-path：" + columnName + "-string：" + string);
			            if(columnName.equals("local_filename")){
			            	path = string;
			            	break;
			            }
			            else if(columnName.equals("local_uri")){
			            	// 没有 local_filename 时先用 local_uri
			            	path = string;
			            }
			        }
		        }
		        c.close();
				if(path != null && path.length() > 0){
					File checkfile = new File(path);
					// Files under 1000 bytes count as failed downloads; this branch returns before
					// the stored id is cleared.
					if(!checkfile.exists() || checkfile.length()<1000){
						Logger.log("DownloadAllVerReceiver", "0 path：" + " = err" + path);
						if(UShow.instance != null){
							UShow.instance.setDownloadDialog(false);
						}
						Toast.makeText(context, "抱歉，下载文件出错",Toast.LENGTH_LONG).show();
						return;
					}
					else{
						Logger.log("DownloadAllVerReceiver", "1 path：" + " = " + path);
			            // The file is made world-readable so the installer, a separate process,
			            // can open it.
			            checkfile.setReadable(true, false);
			            Intent installInentent = new Intent(Intent.ACTION_VIEW);
			            installInentent.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive"); 
			            installInentent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// without this flag android returned a intent error!
			            context.getApplicationContext().startActivity(installInentent); 
			            if(UShow.instance != null){
							UShow.instance.setDownloadDialog(false);
						}
			            if(UShow.instance != null){
							UShow.instance.sendRecordData(2);
						}
					}
				}
				else{
					Logger.log("DownloadAllVerReceiver", "2 path：" + " = " + path);
					if(UShow.instance != null){
						UShow.instance.setDownloadDialog(false);
					}
					Toast.makeText(context, "抱歉，下载文件出错",Toast.LENGTH_LONG).show();
				}
				//clear data
				SharedPreferences.Editor editor = sp.edit();
				if(editor != null){
					editor.putLong("downloadId", 0);
					editor.commit();
				}
			}
		}
	}
	
	public static void chmodFile(String permission, String path) {  
	        try {  
	                String command = "chmod " + permission + " " + path;  
	                Runtime runtime = Runtime.getRuntime();  
	                runtime.exec(command);  
	        } catch (IOException e) {  
	                e.printStackTrace();  
	        }  
	}
}
