// Stand-in for ShareSDK's entry class: nothing to set up, as the stand-in shares nothing.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
