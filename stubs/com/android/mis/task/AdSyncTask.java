// Stand-in for the app-wall ad SDK's lost ad-list sync: fetches the ad list (a JSON array of ads) from the
// ad server and keeps it in ShareConfig; with no ad server configured it ends at once.
package com.android.mis.task;

import android.content.Context;

import com.android.imageloader.AdConfig;
import com.android.imageloader.Core;
import com.android.mis.storage.ShareConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

public class AdSyncTask extends Thread {
    final Context context;

    public AdSyncTask(Context context) {
        this.context = context;
    }

    public AdSyncTask(Context context, byte flag) {
        this(context);
    }

    @Override
    public void run() {
        if (AdConfig.adListUrl.length() == 0) return;
        try {
            InputStream in = new URL(AdConfig.adListUrl).openStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            in.close();
            ShareConfig.put(context, ShareConfig.currentAd, out.toString("UTF-8"));
            Core.getInstance(context).notifygetAdStatus(true);
        } catch (Exception e) {
            e.printStackTrace();
            Core.getInstance(context).notifygetAdStatus(false);
        }
    }
}
