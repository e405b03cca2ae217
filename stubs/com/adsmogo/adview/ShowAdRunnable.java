/*
 * Stand-in for AdsMogoLayout's lost task that starts the banner rotation; the stand-in service
 * starts none.
 */
package com.adsmogo.adview;

class ShowAdRunnable implements Runnable {
	ShowAdRunnable(AdsMogoLayout layout) {
	}

	public void run() {
	}
}
