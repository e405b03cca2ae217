// Stand-in for the app-wall ad SDK's lost touch listener of an ad's image: a swipe pages, a tap clicks the ad.
package com.android.imageloader;

import android.view.MotionEvent;
import android.view.View;

import com.android.mis.model.AdItem;

final class MainActivityTouchListener implements View.OnTouchListener
{
    final MainActivity activity;
    private final AdItem item;

    MainActivityTouchListener(MainActivity activity, AdItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        if (activity.viewFlipper != null)
            activity.viewFlipper.getGestureDetector().onTouchEvent(event);
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                activity.downX = event.getX();
                activity.downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getX() - activity.downX) < 10 && Math.abs(event.getY() - activity.downY) < 10)
                    MainActivity.handleAdClick(activity, item, 1);
                break;
            default:
                break;
        }
        return true;
    }
}
