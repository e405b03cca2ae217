// Stand-in for the app-wall ad SDK's lost report task: sends a report (url, query) to the ad server;
// an empty url (no ad server configured) sends nothing.
package com.android.mis.task;

import android.content.Context;
import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;

public class AdReportTask extends AsyncTask<String, Void, Integer> {
    public AdReportTask(Context context) {
    }

    @Override
    protected Integer doInBackground(String... params) {
        if (params[0] == null || params[0].length() == 0) return null;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(params[0] + "?" + params[1]).openConnection();
            int code = conn.getResponseCode();
            conn.getInputStream().close();
            conn.disconnect();
            return Integer.valueOf(code);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
