// Stand-in for the live-show SDK's lost common request parameters: the app and device fields every
// request carries, as a query string (md, the model, is replaced by the sdk key).
package com.um.network.params;

import android.content.Context;
import android.os.Build;

public final class UMCommonNetworkParams {
	private static String params;

	public static void initEx(Context context) {
		if (params != null) return;
		String version = "";
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		params = "md=" + Build.MODEL + "&pkg=" + context.getPackageName() + "&ver=" + version
				+ "&os=android&osver=" + Build.VERSION.SDK_INT + "&";
	}

	public static String getCommonUrlParams(Context context) {
		initEx(context);
		return params;
	}
}
