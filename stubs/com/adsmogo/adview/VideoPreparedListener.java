/*
 * Stand-in for AdsMogoInterstitialActivity's lost prepared listener: starts playback.
 */
package com.adsmogo.adview;

import android.media.MediaPlayer;

class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
	private final AdsMogoInterstitialActivity activity;

	VideoPreparedListener(AdsMogoInterstitialActivity activity) {
		this.activity = activity;
	}

	public void onPrepared(MediaPlayer mp) {
		activity.startPlayback();
	}
}
