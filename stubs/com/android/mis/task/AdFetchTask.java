// Stand-in for the app-wall ad SDK's lost settings fetch from the ad server; there is no ad server to ask,
// so the settings stay as the app set them (Core's setters).
package com.android.mis.task;

import android.content.Context;

public class AdFetchTask extends Thread {
    public AdFetchTask(Context context) {
    }

    @Override
    public void run() {
    }
}
