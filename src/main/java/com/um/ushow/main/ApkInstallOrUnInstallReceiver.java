/*
 * Reacts to package install and removal broadcasts by passing the package name to
 * handlePackageChange, which acts only on installs whose name passes its match: it notifies the
 * running UShow screen, deletes the downloaded ushowsdk.apk and records the install in the same
 * "allverdownload" preferences that DownloadAllVerReceiver uses.
 */
package com.um.ushow.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.um.ushow.main.file.ImageDecoder;
import com.um.ushow.main.util.StorageUtil;

import java.io.File;

public class ApkInstallOrUnInstallReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		if(context == null || intent == null) return;
		String action=intent.getAction();
		if(intent.getDataString()!=null && intent.getDataString().length()>8){
			intent.getDataString();
		}
		if(action!=null&&action.equals(Intent.ACTION_PACKAGE_ADDED)){
			// substring(8) drops the "package:" scheme prefix that package broadcasts carry in
			// their data string.
			handlePackageChange(context,intent.getDataString().substring(8),false);
		}else if(action!=null&&action.equals(Intent.ACTION_PACKAGE_REMOVED)){
			handlePackageChange(context,intent.getDataString().substring(8),true);
		}
	}

	private static void handlePackageChange(Context context, String appName,boolean removed){
		if(context != null){
			// Removals pass removed=true and so do nothing here; only additions go further.
			if(!removed && appName!=null && appName.equalsIgnoreCase("")){
				if(UShow.instance != null){
					UShow.instance.sendRecordData(3);
					UShow.instance.onResume();
					Toast.makeText(UShow.instance, "恭喜，您已成功安装悠秀插件",Toast.LENGTH_SHORT).show();
				}
		        //删除apk文件
		        String path = "";
		        // The apk is sought in the available storage path, or in the parent of the app's
		        // files directory when no storage path is returned.
		        String sb_path = StorageUtil.getAvailableStoragePath();
		        String fname = "ushowsdk.apk";
		        if (sb_path != null && sb_path.length() > 0)
		        {
		        	path = sb_path+File.separator+fname;
		        }
		        else
		        {
		        	path = context.getFilesDir().getParent()+File.separator+fname;
		        }
		        if (ImageDecoder.fileExists(path))
		        {
		        	ImageDecoder.deleteFile(path);
		        }
				SharedPreferences sp = context.getSharedPreferences("allverdownload", 0);
				SharedPreferences.Editor editor = sp.edit();
				if(editor != null){
					editor.putBoolean("sendinstallok", true);
					editor.commit();
				}
			}
		}
	}
}
