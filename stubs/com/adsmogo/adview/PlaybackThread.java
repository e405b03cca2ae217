/*
 * Stand-in for AdsMogoInterstitialActivity's lost playback thread (progress reports to the SDK's
 * server); the stand-in reports nothing.
 */
package com.adsmogo.adview;

class PlaybackThread extends Thread {
	PlaybackThread(AdsMogoInterstitialActivity activity) {
	}
}
