// Stand-in for the app-wall ad SDK's lost web launcher: opens an ad's page in the SDK's web screen (action ShowWebApp).
package com.android.imageloader;

import android.app.Activity;
import android.content.Intent;

final class WebLauncher
{
    private Activity activity;

    WebLauncher(Activity activity)
    {
        this.activity = activity;
    }

    void attach(Activity activity)
    {
        this.activity = activity;
    }

    void open(String url)
    {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.setAction("ShowWebApp");
        intent.putExtra("adurl", url);
        activity.startActivity(intent);
    }
}
