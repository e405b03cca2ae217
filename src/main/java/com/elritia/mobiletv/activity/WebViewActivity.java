/*
 * Hosts an IntegratedWebView as the whole content view, shows the "title" extra in its header and
 * loads the "url" extra. Through OritationChangeActivity, the web view can ask for landscape with
 * a replacement view and later restore portrait with itself as content. It can also leave a
 * listener that takes the next back press. Lifecycle calls are forwarded to the web view.
 */
package com.elritia.mobiletv.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elritia.mobiletv.R;
import com.elritia.mobiletv.widget.IntegratedWebView;
import com.elritia.mobiletv.widget.IntegratedWebView.OnPressBackListener;
import com.elritia.mobiletv.widget.IntegratedWebView.OritationChangeActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 网页加载页面 
 */
public class WebViewActivity extends Activity implements OritationChangeActivity {
	/**
	 * Set by setOppositeOritation and cleared after it handles a single back press.
	 */
	private OnPressBackListener mPressBackListener;
	private IntegratedWebView contentView;
	private RelativeLayout mBackRL;
	private RelativeLayout mRefreshRL=null;
	private TextView mTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView = new IntegratedWebView(this);
		setContentView(contentView);
		// The header views are looked up inside the IntegratedWebView, since it is the entire
		// content view.
		mBackRL = (RelativeLayout) findViewById(R.id.rl_back);
		mRefreshRL=(RelativeLayout) findViewById(R.id.rl_refresh);
		mRefreshRL.setVisibility(View.VISIBLE);
		mRefreshRL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				contentView.refresh();
			}
		});
		mTitle = (TextView) findViewById(R.id.header_title);
		mTitle.setText(getIntent().getStringExtra("title"));
		mBackRL.setVisibility(View.VISIBLE);
		mBackRL.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTitle.setVisibility(View.VISIBLE);
		contentView.setVideoPlayerClient(this);
		contentView.loadUrl(getIntent().getStringExtra("url"));
	}
	
	@Override
	protected void onResume() {
		contentView.onResume();
		MobclickAgent.onResume(this);
		super.onResume();
	}
	@Override
	protected void onPause() {
		contentView.onPause();
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	public void resetOritation() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Puts contentView back as content after a landscape call replaced it with another view.
		setContentView(contentView);
	}

	@Override
	public void setOppositeOritation(View view,
			OnPressBackListener pressBackListener) {
		this.mPressBackListener = pressBackListener;
		// Skips the orientation and content switch when the activity is already finishing.
		if (!this.isFinishing()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			setContentView(view);
		}
	}
	
	@Override
	public void onBackPressed() {
		// The first back press after a landscape switch goes to the listener only; a later press
		// falls through to the normal finish.
		if (mPressBackListener != null) {
			mPressBackListener.onPressBack();
			mPressBackListener = null;
		} else {
			super.onBackPressed();
		}
		
	}
	
	
	@Override
    protected void onDestroy() {
        contentView.onDestroy();
        super.onDestroy();
    }
}
