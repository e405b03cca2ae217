/*
 * Callback that receives a channel's current program title or fallback text, with the TextView to
 * update.
 */
package com.elritia.mobiletv.common;

import android.widget.TextView;

public interface OnPlayAnalysis {
	void onDownloadSucc(String title,String channelId,TextView mTextView);
}
