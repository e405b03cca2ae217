/*
 * Stand-in for AdsMogoInterstitialActivity's lost close-button listener: closes the activity.
 */
package com.adsmogo.adview;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
	private final AdsMogoInterstitialActivity activity;

	CloseClickListener(AdsMogoInterstitialActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.finish();
	}
}
