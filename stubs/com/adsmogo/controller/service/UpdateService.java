/*
 * Stand-in for the ad-mediation SDK's service that downloads an advertised APK (lost). Nothing
 * is downloaded: the service stops itself at once.
 */
package com.adsmogo.controller.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class UpdateService extends Service {
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
