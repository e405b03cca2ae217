/*
 * Stand-in for AdsMogoLayout's lost periodic config refresh; the stand-in service fetches
 * nothing.
 */
package com.solnebex.adview;

class RefreshAdTask implements Runnable {
	RefreshAdTask(AdsMogoLayout layout) {
	}

	public void run() {
	}
}
