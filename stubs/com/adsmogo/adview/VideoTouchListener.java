/*
 * Stand-in for AdsMogoInterstitialActivity's lost video touch listener; touches are left to the
 * video view.
 */
package com.adsmogo.adview;

import android.view.MotionEvent;
import android.view.View;

class VideoTouchListener implements View.OnTouchListener {
	VideoTouchListener(AdsMogoInterstitialActivity activity) {
	}

	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
}
