/*
 * Stand-in for AdsMogoLayout's lost close-button container for ads of unknown size: an empty
 * RelativeLayout (the stand-in service shows no ad to close).
 */
package com.adsmogo.adview;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

class CloseLayoutTask extends RelativeLayout {
	CloseLayoutTask(AdsMogoLayout layout, Activity activity, ViewGroup adView, Activity host, RelativeLayout superView) {
		super(activity);
	}
}
