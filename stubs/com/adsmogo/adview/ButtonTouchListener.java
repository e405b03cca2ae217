/*
 * Stand-in for AdsMogoWebView's lost toolbar listener: by button id 1 back, 2 forward, 3 reload,
 * 4 share, 5 close, 6 stop; the button shows the pressed background while held.
 */
package com.adsmogo.adview;

import android.view.MotionEvent;
import android.view.View;

class ButtonTouchListener implements View.OnTouchListener {
	private final AdsMogoWebView view;

	ButtonTouchListener(AdsMogoWebView view) {
		this.view = view;
	}

	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			v.setBackgroundDrawable(view.barBackgroundPressed);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			v.setBackgroundDrawable(view.barBackground);
			switch (v.getId()) {
			case 1:
				view.webView.goBack();
				break;
			case 2:
				view.webView.goForward();
				break;
			case 3:
				view.webView.reload();
				break;
			case 4:
				AdsMogoWebView.shareLink(view);
				break;
			case 5:
				view.finish();
				break;
			case 6:
				view.webView.stopLoading();
				break;
			}
		}
		return true;
	}
}
