// Stand-in for the app-wall ad SDK's lost popup task (a shortcut popup of apps the ad server picks);
// there is no ad server, so it shows nothing.
package com.android.mis.task;

import android.content.Context;
import android.os.AsyncTask;

public class AdPopupTask extends AsyncTask<Void, Void, Void> {
    public AdPopupTask(Context context) {
    }

    public AdPopupTask(Context context, byte flag) {
    }

    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }
}
