// Stand-in for the app-wall ad SDK's lost interstitial dialog (Core keeps one and dismisses it).
package com.android.imageloader;

import android.app.Dialog;
import android.content.Context;

public class InterstitialDialog extends Dialog
{
    public InterstitialDialog(Context context)
    {
        super(context);
    }
}
