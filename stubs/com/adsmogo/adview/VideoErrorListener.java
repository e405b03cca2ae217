/*
 * Stand-in for AdsMogoInterstitialActivity's lost video error listener: a video that cannot be
 * played closes the activity.
 */
package com.adsmogo.adview;

import android.media.MediaPlayer;

class VideoErrorListener implements MediaPlayer.OnErrorListener {
	private final AdsMogoInterstitialActivity activity;

	VideoErrorListener(AdsMogoInterstitialActivity activity) {
		this.activity = activity;
	}

	public boolean onError(MediaPlayer mp, int what, int extra) {
		activity.finish();
		return true;
	}
}
