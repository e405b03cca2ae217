/*
 * Shows at most one full-screen video: onShowCustomView swaps the page out for the video view, and
 * onHideCustomView reverses that and notifies the web view; videoView and videoViewCallback hold
 * the current video in between.
 */
package com.elritia.mobiletv.widget;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * Shows a page's video full screen: the video view goes into the activity's video layout and the
 * rest of the page is hidden, until the video is closed.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {
	private View activityNonVideoView;
	private ViewGroup activityVideoView;
	private View loadingView;
	private View videoView;
	private CustomViewCallback videoViewCallback;

	public VideoEnabledWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView,
			View loadingView, VideoEnabledWebView webView) {
		this.activityNonVideoView = activityNonVideoView;
		this.activityVideoView = activityVideoView;
		this.loadingView = loadingView;
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		// Hides any current video first so the container holds one view and the earlier callback
		// is still notified.
		if (videoView != null) {
			onHideCustomView();
		}
		videoView = view;
		videoViewCallback = callback;
		// INVISIBLE keeps the page's layout space, unlike the GONE used for the video container.
		activityNonVideoView.setVisibility(View.INVISIBLE);
		activityVideoView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		activityVideoView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
		// requestedOrientation is ignored; the video shows the same way as with the two-argument
		// call.
		onShowCustomView(view, callback);
	}

	@Override
	public void onHideCustomView() {
		// Does nothing when no video is shown, so extra hide calls have no effect.
		if (videoView != null) {
			activityVideoView.removeView(videoView);
			activityVideoView.setVisibility(View.GONE);
			activityNonVideoView.setVisibility(View.VISIBLE);
			if (videoViewCallback != null) {
				videoViewCallback.onCustomViewHidden();
			}
			videoView = null;
			videoViewCallback = null;
		}
	}

	@Override
	public View getVideoLoadingProgressView() {
		return loadingView != null ? loadingView : super.getVideoLoadingProgressView();
	}
}
