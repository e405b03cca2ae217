package com.android.imageloader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.mis.widget.AdImageView;
import com.android.mis.model.AdItem;
import com.android.mis.model.AdList;
import com.android.mis.storage.AppRecordStore;
import com.android.mis.storage.ShareConfig;
import com.android.mis.view.AdContentView;
import com.android.mis.view.AdImageButton;
import com.android.mis.view.AdIndicator;
import com.android.mis.view.AdListLayout;
import com.android.mis.view.AdPageView;
import com.android.mis.task.AdPopupTask;
import com.android.mis.task.AdReportTask;
import com.android.mis.task.AdSyncTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

public class MainActivity extends Activity implements View.OnClickListener
{
    public static List pendingRemoveIds = new ArrayList();
    public static boolean isRunning = false;
    
    
    LinearLayout adContainer;
    AdContentView adLayout;
    AdImageButton closeView;
    Activity activity;
    public Handler uiHandler;
    AdListLayout viewFlipper;
    AdImageView bannerImage;
    boolean launchedAsActivity;
    boolean outspotFlag;
    Drawable defaultBg;
    AsyncImageLoader imageLoader;
    AdIndicator indicator;
    Timer timer;
    private WebView webView;
    private RelativeLayout webContainer;
    ProgressBar progressBar;
    private BaseAdapter adapter;
    int source;
    boolean started;
    private AdContentView rootView;
    float downY;
    float downX;
    private List imageViews;
    private Handler handler;
    List ads;
    
    public MainActivity()
    {
        this.started = false;
        this.ads = new ArrayList();
        this.launchedAsActivity = false;
        this.outspotFlag = false;
        this.source = 1;
        this.imageViews = new ArrayList();
        this.handler = new MainHandler(this);
        this.downX = 0;
        this.downY = 0;
        this.uiHandler = new UpdateHandler(this);
    }

    void showAds()
    {
        if (ads == null || ads.size() <= 0) return;

        int dis_mode = AdConfig.getInstance().getDisplayMode(this.activity);

        if (ads.size() > dis_mode)
            this.ads = ads.subList(0, dis_mode);

        for (int i = 0; i < ads.size(); i++)
        {
            AdListLayout vi = viewFlipper;
            AdItem ai = (AdItem) ads.get(i);
            View pageView = new AdPageView(activity);
            AdImageView adImageView = (AdImageView) pageView.findViewById(141972483);
            imageViews.add(adImageView);
            Button actionBt = (Button) pageView.findViewById(141972485);
            Bitmap bitmap = imageLoader.loadBitmapAsync(ai.getImageUrl(), new ViewImageCallback(this, ai, adImageView));
            if (bitmap == null || bitmap.isRecycled())
                adImageView.setImageDrawable(defaultBg);
            else
            {
                if (ai.getImageUrl().endsWith(".gif"))
                {
                    adImageView.setGifStream(AsyncImageLoader.openCachedStream(activity, ai.getImageUrl()));
                } else {
                    adImageView.setImageBitmap(bitmap);
                }
            }
            adImageView.setOnTouchListener(new MainActivityTouchListener(this, ai));
            int actionType = ai.getColorType();
            Drawable drawable = AdUtils.getDrawable(activity, "d_btnbg_blue");
            switch (actionType)
            {
                case 1:
                    drawable = AdUtils.getDrawable(activity, "d_btnbg_blue");
                    break;
                case 2:
                    drawable = AdUtils.getDrawable(activity, "d_btnbg_green");
                    break;
                case 3:
                    drawable = AdUtils.getDrawable(activity, "d_btnbg_orange");
                    break;
                case 4:
                    drawable = AdUtils.getDrawable(activity, "d_btnbg_yellow");
            }
            actionBt.setBackgroundDrawable(drawable);
            actionBt.setOnClickListener(new AppClickListener(this, ai, 2));
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) actionBt.getLayoutParams();
            switch (ai.getButtonPosition())
            {
                case 1:
                    layoutParams.addRule(9);
                    layoutParams.leftMargin = AdUtils.dip2px(activity, 10.0F);
                    break;
                case 2:
                    layoutParams.addRule(14);
                    break;
                case 3:
                    layoutParams.addRule(11);
                    layoutParams.rightMargin = AdUtils.dip2px(activity, 10.0F);
            }
            vi.addView(pageView);
        }
        viewFlipper.setData(ads, source, indicator);
        if (ads.size() > 1)
        {
            startTimer();
            indicator.setPageCount(ads.size());
            indicator.updateDots(0);
        } else {
            indicator.setVisibility(View.GONE);
        }
        AdItem adItem = (AdItem) ads.get(0);
        AdUtils.reportShow(activity, adItem, 1, source);
    }

    // Flips to the next page and reports the newly shown ad.
    static void showNextAdAndReport(MainActivity activity)
    {
        if (activity.viewFlipper == null) return;

        AnimationSet inSet = new AnimationSet(true);
        inSet.addAnimation(AnimationFactory.slideIn());
        inSet.addAnimation(AnimationFactory.alphaIn());
        AnimationSet outSet = new AnimationSet(true);
        outSet.addAnimation(AnimationFactory.slideOut());
        outSet.addAnimation(AnimationFactory.alphaOut());
        activity.viewFlipper.setInAnimation(inSet);
        activity.viewFlipper.setOutAnimation(outSet);
        int displayedChild = activity.viewFlipper.getDisplayedChild();
        if (displayedChild >= activity.ads.size() - 1)
        {
            activity.indicator.setSelectedColor(((AdItem) activity.ads.get(0)).getColorType());
            activity.indicator.updateDots(0);
            AdUtils.reportShow(activity.activity, (AdItem) activity.ads.get(0), 1, activity.source);
        } else {
            activity.indicator.setSelectedColor(((AdItem) activity.ads.get(displayedChild + 1)).getColorType());
            activity.indicator.updateDots(displayedChild + 1);
            AdItem next = (AdItem) activity.ads.get(displayedChild + 1);
            AdUtils.reportShow(activity.activity, next, displayedChild + 2, activity.source);
        }
        activity.viewFlipper.showNext();
    }

    static void handleAdClick(MainActivity activity, AdItem item, int from)
    {
        Core.getInstance(activity.activity).notifyAdClickedListener(true);
        if (item.getAdType() != 1)
        {
            if (item.getUrl().startsWith("@"))
            {
                // an "@" prefix opens the url in the stock browser
                String url = item.getUrl().substring(1);
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse(url));
                intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                activity.activity.startActivity(intent);
                activity.reportAdClick(item);
            } else {
                WebLauncher launcher = new WebLauncher(activity.activity);
                launcher.attach(activity.activity);
                launcher.open(item.getUrl());
                activity.reportAdClick(item);
            }
        }
        else if (AdConfig.installedPackages.contains(item.getPackageName()))
        {
            AdUtils.launchApp(activity.activity, item.getPackageName());
        }
        else if (AdConfig.getInstance().isAffirmAgain(activity.activity))
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity.activity);
            builder.setMessage("\u662f\u5426\u786e\u5b9a\u4e0b\u8f7d?").setTitle("\u63d0\u793a").setCancelable(false)
                    .setPositiveButton("\u786e\u5b9a", new DialogConfirmListener(activity, item, from))
                    .setNegativeButton("\u53d6\u6d88", new DialogCancelListener(activity));
            AlertDialog dialog = builder.create();
            dialog.show();
            dialog.setOnDismissListener(new DismissListener2(activity));
            if (activity.timer != null) activity.timer.cancel();
        }
        else
        {
            AppRecordStore.put(activity.activity, item.getPackageName(), item.getExtra());
            activity.reportAdClick(item);
            if (from != 4 && !activity.outspotFlag)
                AdUtils.startDownload(item, activity.activity, 1);
            else
                AdUtils.startDownload(item, activity.activity, 4);
        }
        if (AdConfig.getInstance().isFinishAfterClick(activity.activity))
        {
            if (activity.launchedAsActivity) activity.finish();
            else activity.activity.finish();
        }
    }

    final void reportAdClick(AdItem itm)
    {
        String url = AdConfig.clickUrl;
        StringBuilder builder = new StringBuilder();
        builder.append("source=").append(source).append("&");
        builder.append("ps=").append(itm.getPs()).append("&");
        (new AdReportTask(activity)).execute(new String[]{url, builder.toString()});
    }

    static boolean shouldDownload(MainActivity activity, AdItem item)
    {
        boolean result = false;
        if (item.getDownloadFlag() != 0)
        {
            int mode = AdConfig.getInstance().getNetworkMode(activity.activity);
            if (mode == 1)
            {
                if (item.getForceFlag() == 1 || AdUtils.isWifiConnected(activity.activity))
                    result = true;
            }
            else if (mode == 2)
            {
                if (item.getForceFlag() == 1 || AdUtils.isMobileConnected(activity.activity))
                    result = true;
            }
            else if (mode == 3)
            {
                if (item.getForceFlag() == 1 || AdUtils.isWifiConnected(activity.activity) || AdUtils.isMobileConnected(activity.activity))
                    result = true;
            }
            else if (mode == 4)
            {
                result = true;
            }
        }
        return result;
    }

    final void startTimer()
    {
        long incrementalTime;
        timer = new Timer();
        incrementalTime = 8000;
        timer.schedule(new AdTimerTask(this), incrementalTime, incrementalTime);
    }

    // Timer tick (UpdateHandler, what 3): shows the next ad.
    final void handleUpdate()
    {
        showNextAdAndReport(this);
    }

    // Flips to the next page without reporting it.
    static void showNextAd(MainActivity activity)
    {
        if (activity.viewFlipper == null) return;

        AnimationSet inSet = new AnimationSet(true);
        inSet.addAnimation(AnimationFactory.slideIn());
        inSet.addAnimation(AnimationFactory.alphaIn());
        AnimationSet outSet = new AnimationSet(true);
        outSet.addAnimation(AnimationFactory.slideOut());
        outSet.addAnimation(AnimationFactory.alphaOut());
        activity.viewFlipper.setInAnimation(inSet);
        activity.viewFlipper.setOutAnimation(outSet);
        int displayedChild = activity.viewFlipper.getDisplayedChild();
        if (displayedChild >= activity.ads.size() - 1)
        {
            activity.indicator.setSelectedColor(((AdItem) activity.ads.get(0)).getColorType());
            activity.indicator.updateDots(0);
        } else {
            activity.indicator.setSelectedColor(((AdItem) activity.ads.get(displayedChild + 1)).getColorType());
            activity.indicator.updateDots(displayedChild + 1);
        }
        activity.viewFlipper.showNext();
    }

    @Override
    public void finish()
    {
        if (viewFlipper != null) viewFlipper.removeAllViews();
        for(int i = 0; i < imageViews.size(); i++)
        {
            AdImageView imageView = (AdImageView) imageViews.get(i);
            if (imageView == null) continue;
            if (imageView.isGif())
            {
                imageView.setImageDrawable(new ColorDrawable());
                imageView.release();
            }
        }
        isRunning = false;
        if (timer != null) timer.cancel();

        super.finish();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case 141972481:
                if (launchedAsActivity) finish();

                else {
                    activity.finish();
                    activity.setContentView(new View(activity));
                    rootView = null;
                    ads = null;
                    System.gc();
                }

                if(timer != null) timer.cancel();

                Core.getInstance(activity).notifyAdClosedListener(true);
            	break;
            case 292967425:
                if (launchedAsActivity) finish();
                else activity.finish();
                if (timer != null) timer.cancel();
            default:
            	break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        isRunning = true;
        if (activity == null) {
            launchedAsActivity = true;
            super.onCreate(savedInstanceState);
            requestWindowFeature(1);
            activity = this;
        }
        outspotFlag = activity.getIntent().getBooleanExtra("outspotflag", false);
        if (outspotFlag) source = 4;

        Core.getInstance(activity).setAc(activity);
        String str = this.activity.getIntent().getAction();

        if (!AdUtils.isEmpty(str) && "ShowWebApp".equals(str))
        {
            str = this.activity.getIntent().getStringExtra("adurl");
            RelativeLayout.LayoutParams webContainerParams = new RelativeLayout.LayoutParams(-1, -1);
            webContainer = new RelativeLayout(activity);
            webContainer.setBackgroundColor(-12303292);
            webContainer.setLayoutParams(webContainerParams);
            webView = new WebView(activity);
            webView.setId(88);
            RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(-1, -1);
            RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(-2, -2);
            progressBarParams.addRule(13);
            webView.setLayoutParams(webViewParams);
            progressBar = new ProgressBar(activity);
            this.progressBar.setEnabled(true);
            this.progressBar.setVisibility(0);
            this.progressBar.setLayoutParams(progressBarParams);
            webContainer.addView(webView);
            webContainer.addView(progressBar);
            webView.setScrollBarStyle(0);
            webView.setHorizontalScrollBarEnabled(false);
            webView.setVerticalScrollBarEnabled(false);
            webView.clearCache(true);
            webView.clearFormData();
            webView.clearHistory();
            WebSettings webSettings = webView.getSettings();
            webSettings.setUserAgentString(null);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            webSettings.setDatabaseEnabled(true);
            webSettings.setDatabasePath(activity.getDir("database", 0).getPath());
            webView.requestFocus(View.FOCUS_DOWN);
            webView.setWebViewClient(new MainWebViewClient(this));
            activity.setContentView(this.webContainer);
            webView.loadUrl(str);
            
            // the query part of the ad url is reported back to its base url
            String[] parts = null;
            if (str.contains("?"))
                parts = str.split("\\?");
            if ((parts != null) && (parts.length >= 2))
            {
            	StringBuilder sb;
            	sb = new StringBuilder(parts[1]);
            	sb.append("&t=1&");
                String query = sb.toString();
                (new AdReportTask(activity)).execute(new String[] {parts[0], query});
            }
        } else {
            AdList list = (AdList)activity.getIntent().getSerializableExtra("ads");
            if (list != null) ads = list.getAds();
            else activity.finish();
            defaultBg = AdUtils.getDrawable(activity, "d_default_bg");
            imageLoader = new AsyncImageLoader(activity);
            if (adLayout == null)
            {
                adLayout = new AdContentView(activity);
                if (!outspotFlag)
                    adLayout.setBackgroundColor(Color.argb(100, 0, 0, 0));
                else
                    adLayout.setBackgroundColor(0);
                adContainer = (LinearLayout)adLayout.findViewById(141972486);
                viewFlipper = (AdListLayout)adLayout.findViewById(141972480);
                bannerImage = (AdImageView)adLayout.findViewById(141972483);
                closeView = (AdImageButton)adLayout.findViewById(141972481);
                closeView.setOnClickListener(this);
                indicator = (AdIndicator)adLayout.findViewById(141972482);
            }
            rootView = adLayout;
            activity.setContentView(this.rootView);
            showAds();
            new AdSyncTask(activity, (byte) 0).start();
            if (!outspotFlag)
            {
                Animation localAnimation1 = AnimationFactory.fadeIn();
                this.rootView.startAnimation(localAnimation1);
                Animation localAnimation2 = AnimationFactory.scaleIn();
                viewFlipper.startAnimation(localAnimation2);
            }
            if ((AdConfig.getInstance().isTipEnabled(activity)) && (!outspotFlag))
            {
                long lastFcstTime = ShareConfig.getLong(activity, ShareConfig.fcstTime, 0L);
                if (lastFcstTime > 0)
                    AdUtils.scheduleShow(activity, lastFcstTime);
                else
                    new AdPopupTask(activity, (byte) 0).execute(new Void[0]);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
        	if(webView != null)
        		if(webView.canGoBack()){
        			webView.goBack();
        			return true;
        		}else{
        			activity.finish();
        			return super.onKeyDown(keyCode, event);
        		}
        	else if(AdConfig.getInstance().getRetryCount(activity) == 2)
        		activity.finish();
        	else
        		return true;
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (ads == null) return;
        if (!pendingRemoveIds.isEmpty())
        {
            boolean needNotify = false;
            for (int i = 0; i < pendingRemoveIds.size(); i++)
            {
                String appId = (String) pendingRemoveIds.get(i);
                Iterator iterator = ads.iterator();
                while (iterator.hasNext())
                {
                    AdItem adItem = (AdItem)iterator.next();
                    if (!appId.equals(adItem.getPackageName())) continue;
                    iterator.remove();
                    needNotify = true;
                }
                if (needNotify && adapter != null)
                    adapter.notifyDataSetChanged();
            }
            pendingRemoveIds.clear();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        isRunning = false;
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
