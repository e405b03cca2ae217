/*
 * Watches connectivity broadcasts and, when the active network goes from type 1 to type 0, shows a
 * notice dialog unless the user has opted out. The last seen network type and the opt-out flag
 * live on the application object, so they persist across broadcasts and receivers. Ticking the
 * dialog's checkbox before confirming sets the opt-out flag.
 */
package com.elritia.mobiletv.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.elritia.mobiletv.R;
import com.elritia.mobiletv.common.DebugUtil;
import com.elritia.mobiletv.common.GloabApplication;

public class ConnChangeReceiver extends BroadcastReceiver{
	
	private Context mContext;
	private final GloabApplication mApplication;
	private android.view.LayoutInflater inflater;
	
	/**
	 * The inflater and application object are fetched once here; the stored context is also the
	 * one the dialog is built on.
	 */
	public ConnChangeReceiver(Context context){
		this.mContext = context;
		this.inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mApplication = (GloabApplication) context.getApplicationContext();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
			ConnectivityManager mConnManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo  networkInfo = mConnManager.getActiveNetworkInfo();
			// With no active or available network nothing changes, so the stored type still holds
			// the last connected network.
			if(networkInfo != null && networkInfo.isAvailable()){
				DebugUtil.debug(ConnChangeReceiver.class.getSimpleName(), networkInfo.getType()+"  "+networkInfo.getTypeName()+" cur:"+mApplication.getCurNetType());
				// Type values 1 and 0 are the platform's Wi-Fi and mobile constants, so this fires
				// only on a Wi-Fi to mobile switch.
				if(!mApplication.isDisappear() && mApplication.getCurNetType() == 1 && networkInfo.getType() == 0 ){
					final View netLayout = inflater.inflate(R.layout.net_change,null);
					final CheckBox checkBox = (CheckBox) netLayout.findViewById(R.id.disappear);
					
					new AlertDialog.Builder(mContext).setView(netLayout).setTitle("温馨提示").setPositiveButton("知道了",new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which) 
						{
							if(checkBox.isChecked()){
								mApplication.setDisappear(true);
							}
							
						}
					}).show();
				}
				// Recorded whether or not a dialog appeared, so the next broadcast compares
				// against this network.
				mApplication.setCurNetType(networkInfo.getType());
			}
		}
		
	}

}
