/*
 * Callback that receives a downloaded bitmap, its URL and the ImageView it targets.
 */
package com.elritia.mobiletv.common;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface OnImageDownload {
	
	void onDownloadSucc(Bitmap bitmap, String url,ImageView iv);

}
