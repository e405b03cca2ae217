// Stand-in for the app-wall ad SDK's lost file, filter and open helpers.
package com.android.imageloader;

import android.app.Activity;
import android.content.Context;

import com.android.mis.model.AdItem;
import com.android.mis.storage.AppRecordStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class AppFilter
{
    // the SDK's debug log; it has nothing to write
    public static void debugLog()
    {
    }

    public static void deleteDirectory(String path)
    {
        File dir = new File(path);
        File[] files = dir.listFiles();
        if (files != null)
            for (File f : files)
            {
                if (f.isDirectory()) deleteDirectory(f.getPath());
                else f.delete();
            }
        dir.delete();
    }

    public static void downloadFile(Context context, String url, File file) throws Exception
    {
        InputStream in = new URL(url).openStream();
        OutputStream out = new FileOutputStream(file);
        try
        {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        } finally {
            out.close();
            in.close();
        }
    }

    // an item is kept if it has no app key or the app's own
    public static boolean isAccepted(Context context, String appKey)
    {
        return AdUtils.isEmpty(appKey) || appKey.equals(Core.getAppKey(context));
    }

    // records the click and downloads the ad's app
    public static void openAd(AdItem item, Activity activity, int source)
    {
        AppRecordStore.put(activity, item.getPackageName(), item.getExtra());
        AdUtils.startDownload(item, activity, source);
    }
}
