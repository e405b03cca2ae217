// Stand-in for the app-wall ad SDK's lost web view client: hides the progress bar once a page is loaded.
package com.android.imageloader;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class MainWebViewClient extends WebViewClient
{
    final MainActivity activity;

    MainWebViewClient(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        if (activity.progressBar != null) activity.progressBar.setVisibility(View.GONE);
    }
}
