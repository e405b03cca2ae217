package com.elritia.mobiletv.common;

import android.content.Context;

public class DensityUtil {

	/** Density-independent pixels to pixels, rounded. */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
