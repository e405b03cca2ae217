/*
 * Stand-in for AdsMogoAdapter's lost inner timeout task: ends the adapter's timer and reports
 * the timeout to it.
 */
package com.adsmogo.adapters;

import java.util.TimerTask;

class TimeoutTask extends TimerTask {
	private final AdsMogoAdapter adapter;

	TimeoutTask(AdsMogoAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void run() {
		adapter.shoutdownTimer();
		adapter.requestTimeOut();
	}
}
