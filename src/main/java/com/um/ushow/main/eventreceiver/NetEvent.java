/*
 * Caches the device's network kind in a static field. Each connectivity broadcast recomputes it in
 * onReceive, and isNetConnected reads it. isNetConnected recomputes from UShow.appContext only
 * while the cached value is NONE, so a cached WIFI or MOBILE is returned unchanged until a
 * broadcast replaces it.
 */
package com.um.ushow.main.eventreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.um.ushow.main.UShow;
import com.um.ushow.main.util.Logger;

public class NetEvent extends BroadcastReceiver {
	public enum NET_TYPE {
		NONE, WIFI, MOBILE,
	}

	static private NET_TYPE currentNetType = NET_TYPE.NONE;

	static private void updateNetType(Context context) {

		ConnectivityManager conn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = null;
		// Starting from NONE means a null or disconnected active network leaves NONE.
		currentNetType = NET_TYPE.NONE;
		activeNetInfo = conn.getActiveNetworkInfo();
		Logger.log("EventWifi", "checkNetWork activeNetInfo = " + activeNetInfo);
		if (activeNetInfo != null && activeNetInfo.isConnected()) {
			// Any connected type other than Wi-Fi counts as MOBILE.
			if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				currentNetType = NET_TYPE.WIFI;
			} else {
				currentNetType = NET_TYPE.MOBILE;
			}
		} else {
			currentNetType = NET_TYPE.NONE;
		}
		Logger.log("EventWifi", "checkNetWork mNetType = " + currentNetType);
		NET_TYPE netType = NET_TYPE.NONE;
	}

	static public boolean isNetConnected() {
		if (NET_TYPE.NONE == currentNetType) {
			updateNetType(UShow.appContext);
		}

		Logger.log("EventWifi", "isNetConnected mNetType = " + currentNetType);
		return currentNetType == NET_TYPE.NONE ? false : true;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		updateNetType(context);
	}

}
