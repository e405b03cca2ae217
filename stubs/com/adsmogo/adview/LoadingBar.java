/*
 * Stand-in for AdsMogoWebView's lost page-loading bar: a horizontal ProgressBar.
 */
package com.adsmogo.adview;

import android.content.Context;
import android.widget.ProgressBar;

class LoadingBar extends ProgressBar {
	LoadingBar(Context context) {
		super(context, null, android.R.attr.progressBarStyleHorizontal);
		setMax(100);
	}
}
