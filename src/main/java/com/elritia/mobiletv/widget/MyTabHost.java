package com.elritia.mobiletv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabHost;

/**
 * The tab host of the older main screen.
 */
public class MyTabHost extends TabHost {

	public MyTabHost(Context context) {
		super(context);
	}

	/**
	 * Needed so this view can be inflated from an XML layout.
	 */
	public MyTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
