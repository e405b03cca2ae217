// Stand-in for the app-wall ad SDK's lost settings class: the SDK's options, kept in ShareConfig,
// and the ad server's addresses (empty: no ad server is configured, so nothing is fetched or reported).
package com.android.imageloader;

import android.content.Context;

import com.android.mis.storage.ShareConfig;

import java.util.HashSet;
import java.util.Set;

public class AdConfig
{
    // packages installed through the ads (MainReceiver adds them)
    public static Set<String> installedPackages = new HashSet<String>();
    public static String clickUrl = "";
    public static String showUrl = "";
    public static String adListUrl = "";

    private static AdConfig instance;

    public static AdConfig getInstance()
    {
        if (instance == null) instance = new AdConfig();
        return instance;
    }

    // how many ads one wall shows
    public int getDisplayMode(Context context)
    {
        return ShareConfig.getInt(context, ShareConfig.isNum, 5);
    }

    // 1 wifi, 2 mobile, 3 either, 4 always
    public int getNetworkMode(Context context)
    {
        return ShareConfig.getInt(context, ShareConfig.downloadIntType, 1);
    }

    // close button style (1 small); 2 lets the back key close the wall
    public int getRetryCount(Context context)
    {
        return ShareConfig.getInt(context, ShareConfig.zoclBtn, 0);
    }

    public boolean isAffirmAgain(Context context)
    {
        return ShareConfig.getBoolean(context, ShareConfig.affirmAgain, false);
    }

    public boolean isFinishAfterClick(Context context)
    {
        return ShareConfig.getBoolean(context, ShareConfig.fcAutoHideFlag, false);
    }

    public boolean isTipEnabled(Context context)
    {
        return ShareConfig.getBoolean(context, ShareConfig.csFlag, false);
    }

    public void setAutoC(boolean value, Context context)
    {
        ShareConfig.putBoolean(context, ShareConfig.openFlag, value);
    }

    public void setHideInstallApp(boolean value, Context context)
    {
        ShareConfig.putBoolean(context, ShareConfig.hideType, value);
    }

    public void setAffirmAgain(boolean value, Context context)
    {
        ShareConfig.putBoolean(context, ShareConfig.affirmAgain, value);
    }

    public void setCleanNotification(boolean value, Context context)
    {
        ShareConfig.putBoolean(context, ShareConfig.noticeType, value);
    }

    public void setDlm(int value, Context context)
    {
        ShareConfig.put(context, ShareConfig.downloadIntType, Integer.valueOf(value));
    }

    public void setNum(Context context, int value)
    {
        ShareConfig.put(context, ShareConfig.isNum, Integer.valueOf(value));
    }

    public void setOst(int value, Context context)
    {
        ShareConfig.put(context, ShareConfig.ospotType, Integer.valueOf(value));
    }

    public void setZoclbtn(int value, Context context)
    {
        ShareConfig.put(context, ShareConfig.zoclBtn, Integer.valueOf(value));
    }

    public void setFcType(boolean value, Context context)
    {
        ShareConfig.putBoolean(context, ShareConfig.fcAutoHideFlag, value);
    }

    public void setShowCst(boolean value, Context context)
    {
        ShareConfig.putBoolean(context, ShareConfig.csFlag, value);
    }
}
