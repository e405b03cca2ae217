/*
 * Stand-in for AdsMogoWebView's lost timer task: after the wait, the clicked page counts as
 * loaded.
 */
package com.adsmogo.adview;

import java.util.TimerTask;

class TimeoutTask extends TimerTask {
	private final AdsMogoWebView view;

	TimeoutTask(AdsMogoWebView view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.runOnUiThread(new Runnable() {
			public void run() {
				view.notifyPageComplete();
			}
		});
	}
}
