/*
 * Warns the user when the device switches from Wi-Fi to mobile data while the app is open. Each
 * connectivity broadcast reads the active network and compares its type with the last type stored
 * in the application object. If it went from Wi-Fi to mobile, a one-button dialog is shown, and
 * its checkbox can turn the warning off for good through a flag on the same application object.
 * Because both the last type and that flag live on the application object, every receiver instance
 * shares them.
 */
package com.elritia.mobiletv;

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

import com.elritia.mobiletv.common.DebugUtil;
import com.elritia.mobiletv.common.GloabApplication;

public class ConnChangeReceiver extends BroadcastReceiver {

	  private Context mContext = null;
	  private final GloabApplication mApplication;
	  private LayoutInflater inflater;
	
	/**
	 * The context must be able to host a dialog, since the alert is built with it; the application
	 * object is read from it once and kept.
	 */
	public ConnChangeReceiver(Context context){
		mContext = context;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		mApplication = (GloabApplication)mContext.getApplicationContext();
	}


	@Override
	public void onReceive(Context context, Intent intent) {
		
		ConnectivityManager systemService = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
	    // Only connectivity-change broadcasts are handled; any other action is ignored.
	    if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) 
	    {
	    	
	    	ConnectivityManager mConnManager = 
	    			(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	  
	    	NetworkInfo info = mConnManager.getActiveNetworkInfo();
	    	
	    	// With no available network the stored type stays as it was, so losing Wi-Fi and then
	    	// gaining mobile data is still compared against Wi-Fi.
	    	if (info != null && info.isAvailable()) {
	    		
	    		DebugUtil.debug(ConnChangeReceiver.class.getSimpleName(), info.getType()+"  "+info.getTypeName()+" cur:"+mApplication.getCurNetType());
	    		
	    		// Warn once when switching from Wi-Fi to mobile data, unless the user opted out
	    		if(!mApplication.isDisappear()){
	    			// Example: stored TYPE_WIFI and new TYPE_MOBILE shows the dialog; mobile to
	    			// Wi-Fi or Wi-Fi to Wi-Fi does not.
	    			if(mApplication.getCurNetType()==ConnectivityManager.TYPE_WIFI
		    				&& info.getType()==ConnectivityManager.TYPE_MOBILE){	
		    				
		    				final View DialogView = inflater.inflate(R.layout.net_change, null);
		    				final CheckBox checkBox = (CheckBox)DialogView.findViewById(R.id.disappear);
		    				new AlertDialog.Builder(mContext)
		    					.setView(DialogView)
		    					.setTitle("温馨提示").setPositiveButton("知道了", new DialogInterface.OnClickListener() {					
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Suppression only takes effect if the box is checked when
										// the button is pressed.
										if (checkBox.isChecked()) {
											mApplication.setDisappear(true);
										}	
										
									}})
		    				.show();
		    				
		    		}
	    		}
		    	// Runs whether or not the dialog appeared, so the next broadcast compares against
		    	// this network.
		    	mApplication.setCurNetType(info.getType());
	    		}
	    		
	    	}	    	
		
	}

	
}
