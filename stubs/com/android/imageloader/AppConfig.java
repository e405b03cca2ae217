// Stand-in for the app-wall ad SDK's lost download settings (read by the SDK's views and downloader).
package com.android.imageloader;

import android.content.Context;

import com.android.mis.storage.ShareConfig;

public class AppConfig
{
    // where finished downloads are reported; empty: no ad server
    public static String downloadUrl = "";

    private static AppConfig instance;

    public static AppConfig getInstance()
    {
        if (instance == null) instance = new AppConfig();
        return instance;
    }

    public boolean isWifiOnly(Context context)
    {
        return AdConfig.getInstance().getNetworkMode(context) == 1;
    }

    public int getRetryCount(Context context)
    {
        return AdConfig.getInstance().getRetryCount(context);
    }
}
