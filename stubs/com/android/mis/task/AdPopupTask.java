// Stand-in for the app-wall ad SDK's lost popup task (a shortcut popup of the ad server's apps); there is
// no ad server, so it only clears the scheduled popup time.
package com.android.mis.task;

import android.content.Context;
import android.os.AsyncTask;

import com.android.mis.storage.ShareConfig;

public class AdPopupTask extends AsyncTask<Void, Void, Void> {
    final Context context;

    public AdPopupTask(Context context) {
        this.context = context;
    }

    public AdPopupTask(Context context, byte flag) {
        this(context);
    }

    @Override
    protected Void doInBackground(Void... params) {
        ShareConfig.put(context, ShareConfig.fcstTime, Long.valueOf(0L));
        return null;
    }
}
