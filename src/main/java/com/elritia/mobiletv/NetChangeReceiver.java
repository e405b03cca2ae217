/*
 * Listens for connectivity broadcasts and keeps the application object informed of the current
 * network type. When an available network is mobile data and the application's display flag is not
 * yet set, it sets the flag and calls the owner's DoPause callback. Because the flag stays set,
 * later switches to mobile data do not repeat the callback.
 */
package com.elritia.mobiletv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elritia.mobiletv.common.GloabApplication;

/**
 * 网络状态监听
 *
 */
public class NetChangeReceiver extends BroadcastReceiver {

	private Context mContext;
	private DoPause mDoPause;
	private final GloabApplication mApplication;
	public NetChangeReceiver(Context mContext,DoPause doPause) {
		super();
		this.mContext = mContext;
		this.mDoPause = doPause;
		mApplication = (GloabApplication) mContext.getApplicationContext();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connectivityManager = (ConnectivityManager)context
		.getSystemService(Context.CONNECTIVITY_SERVICE);
	// Other broadcast actions are ignored.
	if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
		ConnectivityManager mConnManager=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo aNet=mConnManager.getActiveNetworkInfo();
		// With no active network, nothing is recorded and the last saved network type is kept.
		if(aNet!=null&&aNet.isAvailable()){
			if(aNet.getType()==ConnectivityManager.TYPE_MOBILE){
				if(!mApplication.isDisplay()){
					mApplication.setDisplay(true);
					mDoPause.doPause();
				}
			}
			mApplication.setCurNetType(aNet.getType());
			
		}
		
		
		}
	}
	
	public interface DoPause{
		void doPause();
	}
}
