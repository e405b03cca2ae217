package com.elritia.mobiletv.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The main screen's pager: one page per bottom tab.
 */
public class ParentViewPager extends ViewPager {

	public ParentViewPager(Context context) {
		super(context);
	}

	/**
	 * Needed so this pager can be inflated from an XML layout.
	 */
	public ParentViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
