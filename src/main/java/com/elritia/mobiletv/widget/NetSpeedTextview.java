/*
 * TextView subclass holding a background task that samples the device's total received bytes over
 * about one second and computes a download rate.
 */
package com.elritia.mobiletv.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.widget.TextView;

public class NetSpeedTextview extends TextView {
	
	public NetSpeedTextview(Context context) {
		super(context);
	}

	@SuppressLint("NewApi")
	final class SpeedTask extends AsyncTask<Void, Float, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			if(!this.isCancelled()) {
				long startTime = System.currentTimeMillis();
				Long startBytes = TrafficStats.getTotalRxBytes();
				try {
					float intervalSeconds;
					do {
						Thread.sleep(1000);
						// Loops until the elapsed time is positive so the division below never
						// divides by zero.
						intervalSeconds = (System.currentTimeMillis() - startTime) / 1000.0f;
					} while(intervalSeconds <= 0);
					// Example: 512000 bytes over 1.0 s gives 512000 / 1.0 / 1024 = 500 KB/s.
					float speedKB = (TrafficStats.getTotalRxBytes() - startBytes) / intervalSeconds / 1024;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		
	}

}
