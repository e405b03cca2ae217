// Stand-in for the app-wall ad SDK's lost page timer: asks the wall for its next page (UpdateHandler, what 3).
package com.android.imageloader;

import java.util.TimerTask;

final class AdTimerTask extends TimerTask
{
    final MainActivity activity;

    AdTimerTask(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.uiHandler.sendEmptyMessage(3);
    }
}
