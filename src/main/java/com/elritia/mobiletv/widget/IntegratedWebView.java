/*
 * Wraps a WebView, inflated from a layout, inside a LinearLayout and sets it up with JavaScript,
 * DOM and database storage on and caching off, keeping link navigation inside the view. The host
 * activity passes itself to setVideoPlayerClient. That installs a chrome client which hands the
 * fullscreen video container to the activity for rotation, and restores the orientation when
 * playback ends, back is pressed or the view is destroyed. The activity forwards its resume, pause
 * and destroy callbacks to the matching methods. loadUrl and refresh queue their work on the
 * WebView's message queue.
 */
package com.elritia.mobiletv.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.http.SslError;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.elritia.mobiletv.R;
import com.elritia.mobiletv.common.DebugUtil;

import java.lang.ref.WeakReference;

/**
 * 页内webview
 */
public class IntegratedWebView extends LinearLayout {

    /**
     * Assigned once in init and then used by every other method.
     */
    private WebView wb;

    /**
     * Stays null until setVideoPlayerClient runs; onDestroy checks for that before leaving
     * fullscreen.
     */
    private VideoEnabledWebChromeClient chromeClient;

    public IntegratedWebView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Any Exception or Error thrown during setup is printed and swallowed, so a failure part way
     * through leaves the WebView partly configured and possibly without the custom WebViewClient.
     */
    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.wb, null);
        this.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        wb = (WebView) findViewById(R.id.inner_webview);
        wb.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        try {
            // Clears history, form data and the memory and disk caches so each new instance starts
            // without stored state.
            wb.clearHistory();
            wb.clearFormData();
            wb.clearCache(true);
            WebSettings settings = wb.getSettings();
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            /* 启用JavaScript */
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setJavaScriptEnabled(true);
            settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            /* 开启 database storage API 功能 */
            settings.setDatabaseEnabled(true);
            /* 开启 DOM storage API 功能 */
            settings.setDomStorageEnabled(true);
            // Points web database storage at the app-private "databases" directory, which getDir
            // creates if it is absent.
            String dir = context.getDir("databases", Context.MODE_PRIVATE)
                    .getPath();
            settings.setDatabasePath(dir);
            // 启用插件支持
            if (Build.VERSION.SDK_INT < 8) {
                settings.setPluginsEnabled(true);
            } else {
                settings.setPluginState(WebSettings.PluginState.ON);
            }
            wb.requestFocus();
            // Keeps link navigation in this WebView and logs the start and end of each page load.
            wb.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedSslError(WebView view,
                                               SslErrorHandler handler, SslError error) {
                    // Cancelling stops the load of any page whose certificate reports an error.
                    handler.cancel();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Loading the URL here and returning true keeps the link inside this WebView
                    // instead of handing it to another app.
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageStarted(WebView view, String url,
                                          Bitmap favicon) {
                    DebugUtil.debug("网页加载开始---->" + url);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    DebugUtil.debug("网页加载结束---->" + url);
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }

    }

    /**
     * 设置webview client 回掉
     *
     * @param activity 当前托管的activity
     */
    public void setVideoPlayerClient(OritationChangeActivity activity) {
        // Each call replaces the previous chrome client. The bridge named VideoComplete, which the
        // injected ended-event script calls, is added only on API 17 and up, where only
        // @JavascriptInterface methods are reachable from the page.
        chromeClient = new VideoEnabledWebChromeClient(activity);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            wb.addJavascriptInterface(chromeClient, "VideoComplete");
        }
        wb.setWebChromeClient(chromeClient);
    }

    /**
     * 销毁页内webview
     */
    public void destroyWebView() {
        // Unlike onDestroy, this neither stops loading nor hides a fullscreen video before
        // destroying.
        wb.removeAllViews();
        wb.destroy();
    }

    /**
     * 重写Activity onResume() 生命周期方法调用
     */
    public void onResume() {
        if (wb != null) {
            // resumeTimers acts on the JavaScript timers of every WebView in the process, not only
            // this one; onPause pauses them the same way.
            wb.resumeTimers();
            wb.onResume();
        }
    }

    /**
     * 重写Activity onPause() 生命周期方法调用
     */
    public void onPause() {
        if (wb != null) {
            wb.pauseTimers();
            wb.onPause();
        }
    }

    /**
     * 重写Activity onDestroy() 生命周期方法调用
     */
    public void onDestroy() {
        // Stops loading and leaves any fullscreen video, so the host activity resets its
        // orientation, before the WebView is destroyed.
        wb.stopLoading();
        this.removeView(wb);
        if (chromeClient != null) {
            chromeClient.onHideCustomView();
        }
        wb.destroy();
    }

    /**
     * 刷新页面
     */
    public void refresh() {
        // Posting runs the reload on the UI thread after the queued messages, so callers on other
        // threads can use it.
        wb.post(new Runnable() {
            @Override
            public void run() {
                wb.reload();
            }
        });
    }

    /**
     * 加载制定URL
     *
     * @param url
     */
    public void loadUrl(final String url) {
        // The url is captured for the Runnable and passed to the WebView unchanged when the
        // message runs.
        wb.post(new Runnable() {
            @Override
            public void run() {
                wb.loadUrl(url);
            }
        });
    }

    /**
     * The host activity calls this when back is pressed during fullscreen video; the chrome
     * client's implementation leaves fullscreen.
     */
    public interface OnPressBackListener {
        void onPressBack();
    }

    /**
     * 视频播发屏幕旋转
     */
    public interface OritationChangeActivity {
        /**
         * 设置当前界面的屏幕翻转角度
         *
         * @param videoContainer    视频播发的容器
         * @param onPressBackListener 用户响应点击back事件并回調 {@code onHideCustomView}
         */
        void setOppositeOritation(View videoContainer,
                                  OnPressBackListener onPressBackListener);

        /**
         * 重置播发Activity的屏幕方向
         */
        void resetOritation();
    }

    /**
     * Hands the fullscreen video container to the hosting activity and
     * hides it again when playback ends or back is pressed.
     */
    public class VideoEnabledWebChromeClient extends WebChromeClient
            implements MediaPlayer.OnCompletionListener,
            MediaPlayer.OnErrorListener {
        /**
         * Container from the latest onShowCustomView; cleared along with the callback when
         * fullscreen ends.
         */
        private FrameLayout videoViewContainer;

        /**
         * 是否正在播放视频
         */
        private boolean isVideoFullscreen;
        /**
         * Held weakly so this client does not keep the host activity from being collected;
         * onHideCustomView skips the orientation reset once it is cleared.
         */
        private WeakReference<OritationChangeActivity> activityRef;
        /**
         * The WebView's callback, invoked once in onHideCustomView to say the custom view is gone,
         * then dropped.
         */
        private CustomViewCallback videoViewCallback;


        public VideoEnabledWebChromeClient(OritationChangeActivity activity) {
            activityRef = new WeakReference<OritationChangeActivity>(activity);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Ending an earlier fullscreen session first restores orientation and notifies its
            // callback before the new container takes over.
            if (isVideoFullscreen) {
                onHideCustomView();
            }
            // Only FrameLayout containers are handled; for any other view no state changes and the
            // callback is not kept.
            if (view instanceof FrameLayout) {
                videoViewContainer = (FrameLayout) view;
                // A focused VideoView gets MediaPlayer listeners below; anything else is treated
                // as HTML5 video in the page.
                View focusedChild = videoViewContainer.getFocusedChild();
                isVideoFullscreen = true;
                videoViewCallback = callback;
                // The activity rotates and shows the container; its back handling returns here
                // through the listener and calls onHideCustomView.
                activityRef.get().setOppositeOritation(videoViewContainer,
                        new OnPressBackListener() {
                            @Override
                            public void onPressBack() {
                                onHideCustomView();
                            }
                        });
                if (focusedChild instanceof android.widget.VideoView) {
                    android.widget.VideoView videoView = (android.widget.VideoView) focusedChild;
                    videoView.setOnCompletionListener(this);
                    videoView.setOnErrorListener(this);
                } else {
                    // HTML5 video: report the 'ended' event through the VideoComplete bridge
                    String url = "javascript:";
                    // Only the first video element is watched. The ended listener removes itself
                    // before calling playVideoEnd, so it fires once per injection.
                    url += "_ytrp_html5_video = document.getElementsByTagName('video')[0];";
                    url += "if (_ytrp_html5_video !== undefined) {";
                    url += "function _ytrp_html5_video_ended() {";
                    url += "_ytrp_html5_video.removeEventListener('ended', _ytrp_html5_video_ended);";
                    url += "VideoComplete.playVideoEnd();";
                    url += "}";
                    url += "_ytrp_html5_video.addEventListener('ended', _ytrp_html5_video_ended);";
                    url += "}";
                    // A javascript: URL runs the script in the current page without navigating
                    // away.
                    wb.loadUrl(url);
                }
            }
        }

        @android.webkit.JavascriptInterface
        public void playVideoEnd() {
            // Bridge methods are called on a WebView background thread, so hiding is posted to
            // this view's UI thread.
            IntegratedWebView.this.post(new Runnable() {
                @Override
                public void run() {
                    onHideCustomView();
                }
            });

        }

        @Override
        public void onShowCustomView(View view, int requestedOrientation,
                                     WebChromeClient.CustomViewCallback callback) {
            // The requested orientation is ignored, so both overloads share one path.
            onShowCustomView(view, callback);
        }

        /**
         * The flag makes the body run once per fullscreen session, even though back press,
         * completion, the bridge and onDestroy can all call it.
         */
        @Override
        @SuppressWarnings("deprecation")
        public synchronized void onHideCustomView() {
            if (isVideoFullscreen) {
                isVideoFullscreen = false;
                if (activityRef.get() != null) {
                    activityRef.get().resetOritation();
                }
                if (videoViewCallback != null)
                    videoViewCallback.onCustomViewHidden();
                videoViewContainer = null;
                videoViewCallback = null;
            }
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            // A native VideoView reaching its end leaves fullscreen.
            onHideCustomView();
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Returning false lets the MediaPlayer go on to call onCompletion after an error,
            // which then leaves fullscreen.
            return false;
        }
    }

}
