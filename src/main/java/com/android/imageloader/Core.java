package com.android.imageloader;

import android.app.Activity;
import android.content.Context;

import com.android.mis.storage.ShareConfig;
import com.android.mis.task.AdFetchTask;
import com.android.mis.task.AdLoadTask;
import com.android.mis.task.AdPopupTask;
import com.android.mis.task.AdSyncTask;

public class Core
{
    private static String appKey;
    private static Core instance;
    private static AdStatusListener adListener;
    private Activity activity;
    private InterstitialDialog ad;
    public static boolean enabled = false;

    static String getAppKey(Context context)
    {
        if (appKey == null) appKey = AdUtils.readAppKey(context);

        return appKey;
    }

    public static void autoC(Context paramContext, boolean paramBoolean)
    {
        AdConfig.getInstance().setAutoC(paramBoolean, paramContext);
    }

    static String readPrefString(Context paramContext)
    {
        return ShareConfig.getString(paramContext, ShareConfig.channelId, "");
    }



    public static Core getInstance(Context paramContext)
    {
        if (instance == null)
          instance = new Core();

        return instance;
    }

    public static Core getInstance(Context context, String paramString)
    {
      if (instance == null)
        instance = new Core();

	   context = context.getApplicationContext();
       appKey = paramString;
       AdUtils.storeAppKey(paramString, context);

       return instance;
    }

    public static Core getInstance(Context context, String appKey, String channelId)
    {
      if (instance == null) {
        instance = new Core();
      }
      Core.appKey = appKey;
      AdUtils.storeAppKey(appKey, context);
      AdUtils.storeChannelId(channelId, context);

      return instance;
    }

    public static void hInstallApp(Context paramContext, boolean paramBoolean)
    {
        AdConfig.getInstance().setHideInstallApp(paramBoolean, paramContext);
    }

    public static void setAffirmagain(Context paramContext, boolean paramBoolean)
    {
        AdConfig.getInstance().setAffirmAgain(paramBoolean, paramContext);
    }

    public static void setCleanNotifi(Context paramContext, boolean paramBoolean)
    {
        AdConfig.getInstance().setCleanNotification(paramBoolean, paramContext);
    }

    public static void setDlm(Context paramContext, int paramInt)
    {
        AdConfig.getInstance().setDlm(paramInt, paramContext);
    }

    public static void setNum(Context paramContext, int paramInt)
    {
        AdConfig.getInstance().setNum(paramContext, paramInt);
    }

    public static void setOst(Context paramContext, int paramInt)
    {
        if ((paramInt < 11) && (paramInt > 3))
            AdConfig.getInstance().setOst(paramInt, paramContext);
    }

    public static void setZoclbtn(Context paramContext, int paramInt)
    {
        AdConfig.getInstance().setZoclbtn(paramInt, paramContext);
    }

    public static void setfctype(Context paramContext, boolean paramBoolean)
    {
        AdConfig.getInstance().setFcType(paramBoolean, paramContext);
    }

    public static void showcst(Context paramContext, boolean paramBoolean)
    {
        AdConfig.getInstance().setShowCst(paramBoolean, paramContext);
    }

    public void saveAppKey(Context paramContext, String paramString)
    {
        if (!AdUtils.isEmpty(paramString))
          ShareConfig.put(paramContext, ShareConfig.assName, paramString);
    }

    public void closeAdDialog()
    {
        if (this.ad != null) this.ad.dismiss();

        if (this.activity != null) this.activity.finish();

    }

    public void deleteImg(Context paramContext)
    {
        AsyncImageLoader.clearDiskCache(paramContext);
    }

    public void destroyImg()
    {
        AsyncImageLoader.clearMemoryCache();
    }

    public Activity getAc()
    {
        return this.activity;
    }

    public InterstitialDialog getAd()
    {
        return this.ad;
    }

    public void load(Context context)
    {
        if (!AdUtils.isReady(context)) return;

        new AdFetchTask(context).start();

        String str = ShareConfig.getString(context, ShareConfig.currentAd, "");

        if (AdUtils.isEmpty(str))
            new AdSyncTask(context).start();
        else
        {
            int i = ShareConfig.getInt(context, ShareConfig.swFlag, 0);

            if (i == 1)
                notifygetAdStatus(true);

        }
    }




    public void notifyAdClickedListener(boolean paramBoolean)
    {
        if (adListener != null)
          adListener.clickedAdNotify(paramBoolean);
    }

    public void notifyAdClosedListener(boolean paramBoolean)
    {
        if (adListener != null)
          adListener.closeAdSucceed(paramBoolean);
    }

    public void notifyAdShowListener(boolean paramBoolean)
    {
        if (adListener != null)
          adListener.showAdSucceed(paramBoolean);
    }

    public void notifygetAdStatus(boolean paramBoolean)
    {
        if (adListener != null)
            if (paramBoolean)
                adListener.getAdStatusSucceed(paramBoolean);
            else
                adListener.getAdStatusFail(paramBoolean);
    }

    public void r1(Context paramContext, int paramInt1, int paramInt2, boolean paramBoolean1, boolean paramBoolean2, boolean paramBoolean3)
    {
        setNum(paramContext, paramInt1);
        setDlm(paramContext, paramInt2);
        autoC(paramContext, paramBoolean1);
        hInstallApp(paramContext, paramBoolean2);
        setCleanNotifi(paramContext, paramBoolean3);
    }

    public void setAc(Activity paramActivity)
    {
      this.activity = paramActivity;
    }

    public void setAd(InterstitialDialog paramAd)
    {
      this.ad = paramAd;
    }

    public void setAdRequestListener(AdStatusListener paramAdStatusListener)
    {
        if (paramAdStatusListener != null)
            adListener = paramAdStatusListener;
    }

    public void show(Context context)
    {
        if (!AdUtils.isReady(context)) return;

        new AdLoadTask(context).execute(new Void[0]);
    }

    public void showCsAd(Context context, long paramLong)
    {
        if (!AdUtils.isReady(context)) return;

        if (paramLong > 0L)
        {
        	AdUtils.scheduleShow(context, paramLong);
            ShareConfig.put(context, ShareConfig.fcstTime, Long.valueOf(paramLong));
        } else {
            AdConfig.getInstance().setShowCst(true, context);
            new AdPopupTask(context).execute(new Void[0]);
        }
    }
}
