/*
 * Stand-in for AdsMogoInterstitialActivity's lost completion listener: the finished video
 * closes the activity.
 */
package com.adsmogo.adview;

import android.media.MediaPlayer;

class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
	private final AdsMogoInterstitialActivity activity;

	VideoCompletionListener(AdsMogoInterstitialActivity activity) {
		this.activity = activity;
	}

	public void onCompletion(MediaPlayer mp) {
		activity.finish();
	}
}
