// Stand-in for the app-wall ad SDK's lost helpers: placeholder art by name, sizes, reports, downloads,
// installs, network state, the scheduled popup and the stored app key.
package com.android.imageloader;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.mis.download.AppDownloader;
import com.android.mis.model.AdItem;
import com.android.mis.storage.AppRecordStore;
import com.android.mis.storage.ShareConfig;
import com.android.mis.task.AdReportTask;

public class AdUtils
{
    // plain placeholder for the SDK's named images: a solid shape in a colour per name
    public static Drawable getDrawable(Context context, String name)
    {
        GradientDrawable drawable = new GradientDrawable();
        int color = Color.LTGRAY;
        if (name.endsWith("blue")) color = Color.rgb(0x33, 0x77, 0xdd);
        else if (name.endsWith("green") || name.equals("d_install_btn")) color = Color.rgb(0x33, 0xaa, 0x44);
        else if (name.endsWith("orange")) color = Color.rgb(0xff, 0x88, 0x11);
        else if (name.endsWith("yellow")) color = Color.rgb(0xdd, 0xbb, 0x00);
        else if (name.contains("close") || name.contains("cloes")) color = Color.DKGRAY;
        else if (name.equals("d_shortcutad_bg")) color = Color.WHITE;
        drawable.setColor(color);
        if (name.startsWith("d_page") || name.contains("circle") || name.contains("close") || name.contains("cloes"))
            drawable.setShape(GradientDrawable.OVAL);
        return drawable;
    }

    // the first drawable when idle, the second when pressed
    public static Drawable createLayerDrawable(Drawable[] drawables)
    {
        StateListDrawable list = new StateListDrawable();
        list.addState(new int[] {android.R.attr.state_pressed}, drawables[1]);
        list.addState(new int[0], drawables[0]);
        return list;
    }

    public static int dip2px(Context context, float dip)
    {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    public static int dp(Context context, float dip)
    {
        return dip2px(context, dip);
    }

    // reports that an ad was shown at a 1-based position of the wall
    public static void reportShow(Context context, AdItem item, int position, int source)
    {
        report(context, item, position, source);
    }

    public static void report(Context context, AdItem item, int position, int source)
    {
        String query = "source=" + source + "&ps=" + item.getPs() + "&pos=" + position;
        new AdReportTask(context).execute(AdConfig.showUrl, query);
    }

    // the download report's query for a package clicked before
    public static String getReportUrl(String packageName, Context context)
    {
        return "pkg=" + packageName + "&" + AppRecordStore.get(context, packageName);
    }

    public static void launchApp(Context context, String packageName)
    {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) context.startActivity(intent);
    }

    public static void startDownload(AdItem item, Context context, int source)
    {
        new AppDownloader(context).startDownload(item.getPackageName(), item.getPackageName(), item.getUrl());
    }

    public static boolean isInstalled(Context context, String packageName)
    {
        try
        {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void removeRecord(String packageName, Context context)
    {
        AppRecordStore.remove(context, packageName);
    }

    // the receiver that installs a finished download
    public static Class<?> getInstallReceiver(Context context)
    {
        return MainReceiver.class;
    }

    private static NetworkInfo network(Context context)
    {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isWifiConnected(Context context)
    {
        NetworkInfo info = network(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileConnected(Context context)
    {
        NetworkInfo info = network(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    // the SDK works once the app has given its key
    public static boolean isReady(Context context)
    {
        return !isEmpty(Core.getAppKey(context));
    }

    // shows the popup ad after the given delay (MainReceiver, action ShowCsAd)
    public static void scheduleShow(Context context, long delay)
    {
        Intent intent = new Intent(context, MainReceiver.class);
        intent.setAction(mre.ACTION_SHOW_CS);
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarm.set(AlarmManager.RTC, System.currentTimeMillis() + delay, pending);
    }

    public static boolean isEmpty(String s)
    {
        return s == null || s.length() == 0;
    }

    public static String readAppKey(Context context)
    {
        return ShareConfig.getString(context, ShareConfig.appId, "");
    }

    public static void storeAppKey(String appKey, Context context)
    {
        ShareConfig.put(context, ShareConfig.appId, appKey);
    }

    public static void storeChannelId(String channelId, Context context)
    {
        ShareConfig.put(context, ShareConfig.channelId, channelId);
    }
}
