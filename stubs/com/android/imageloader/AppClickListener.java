// Stand-in for the app-wall ad SDK's lost click listener of an ad's button.
package com.android.imageloader;

import android.view.View;

import com.android.mis.model.AdItem;

final class AppClickListener implements View.OnClickListener
{
    final MainActivity activity;
    private final AdItem item;
    private final int from;

    AppClickListener(MainActivity activity, AdItem item, int from)
    {
        this.activity = activity;
        this.item = item;
        this.from = from;
    }

    @Override
    public void onClick(View v)
    {
        MainActivity.handleAdClick(activity, item, from);
    }
}
