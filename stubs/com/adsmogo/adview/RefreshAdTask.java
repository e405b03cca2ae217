/*
 * Stand-in for AdsMogoLayout's lost periodic config refresh; the stand-in service fetches
 * nothing.
 */
package com.adsmogo.adview;

class RefreshAdTask implements Runnable {
	RefreshAdTask(AdsMogoLayout layout) {
	}

	public void run() {
	}
}
