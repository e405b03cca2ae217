/*
 * Stand-in for AdsMogoInterstitialActivity's lost task that caches the ad video to a file.
 */
package com.adsmogo.adview;

class VideoDownloadRunnable implements Runnable {
	private final String url;
	private final String path;

	VideoDownloadRunnable(AdsMogoInterstitialActivity activity, String url, String path) {
		this.url = url;
		this.path = path;
	}

	public void run() {
		AdsMogoInterstitialActivity.downloadFile(url, path);
	}
}
