/*
 * Stand-in for AdsMogoLayout's lost banner transition listener; the stand-in transition changes
 * nothing, so there is nothing to do at its end.
 */
package com.adsmogo.adview;

import android.view.animation.Animation;

class AnimationEndListener implements Animation.AnimationListener {
	AnimationEndListener(AdsMogoLayout layout) {
	}

	public void onAnimationStart(Animation animation) {
	}

	public void onAnimationEnd(Animation animation) {
	}

	public void onAnimationRepeat(Animation animation) {
	}
}
