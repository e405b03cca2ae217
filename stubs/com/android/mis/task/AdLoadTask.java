// Stand-in for the app-wall ad SDK's lost show task: opens the wall (MainActivity) with the stored ad list.
package com.android.mis.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.android.imageloader.Core;
import com.android.imageloader.MainActivity;
import com.android.mis.model.AdList;
import com.android.mis.storage.ShareConfig;

public class AdLoadTask extends AsyncTask<Void, Void, AdList> {
    final Context context;

    public AdLoadTask(Context context) {
        this.context = context;
    }

    @Override
    protected AdList doInBackground(Void... params) {
        String data = ShareConfig.getString(context, ShareConfig.currentAd, "");
        if (data.length() == 0) return null;
        try {
            return new AdList(data);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(AdList list) {
        if (list == null || list.getAds().isEmpty() || MainActivity.isRunning) return;
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("ads", list);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        Core.getInstance(context).notifyAdShowListener(true);
    }
}
