/*
 * Callback interface that receives a LiveLink once it has loaded.
 */
package com.elritia.mobiletv.common;

import com.elritia.mobiletv.entity.LiveLink;

public interface OnLoadSuccess {
	public void onLoaded(LiveLink link);
}
