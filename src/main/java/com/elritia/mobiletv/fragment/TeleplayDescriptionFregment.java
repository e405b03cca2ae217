/*
 * Shows a teleplay's introduction text in a scroll view on the detail screen, acting as that
 * activity's NotifyDescChange callback. Each onDescChange puts the intro from the given
 * VideoDetail into the text view and scrolls. The views are found in initView during onCreateView,
 * so the callback needs the view to exist before it is delivered. The lifecycle methods log their
 * calls and report page start and end to the analytics agent.
 */
package com.elritia.mobiletv.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elritia.mobiletv.R;
import com.elritia.mobiletv.activity.TeleplayDetailActivity;
import com.elritia.mobiletv.common.DebugUtil;
import com.elritia.mobiletv.entity.VideoDetail;
import com.umeng.analytics.MobclickAgent;

public class TeleplayDescriptionFregment extends Fragment implements TeleplayDetailActivity.NotifyDescChange{

	private View mView; 
	private TextView mTeleplayDescription;
	private ScrollView mScrollView;
	@Override	
	public void onAttach(Activity activity) {
		DebugUtil.debug("LifeCycle", "teledesc fragment onAttach()");
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		DebugUtil.debug("LifeCycle", "teledesc fragment onCreate()");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		DebugUtil.debug("LifeCycle", "teledesc fragment onCreateView()");
		initView(inflater);
		return mView;
	}

	/**
	 * Inflates without a parent, so layout params from the container are not applied. The two
	 * views found here are the ones onDescChange writes to.
	 */
	protected void initView(LayoutInflater inflater) {
		mView = inflater.inflate(R.layout.teleplay_descpt, null);
		mTeleplayDescription = (TextView) mView.findViewById(R.id.teleplay_descript);
		mScrollView = (ScrollView) mView.findViewById(R.id.sv);
	}

	@Override
	public void onPause() {
		DebugUtil.debug("LifeCycle", "teledesc fragment onPause()");
		super.onPause();
		MobclickAgent.onPageEnd(TeleplayDescriptionFregment.class.getName());
	}

	@Override
	public void onResume() {
		DebugUtil.debug("LifeCycle", "teledesc fragment onResume()");
		super.onResume();
		MobclickAgent.onPageStart(TeleplayDescriptionFregment.class.getName());
	}

	@Override
	public void onStop() {
		DebugUtil.debug("LifeCycle", "teledesc fragment onStop()");
		super.onStop();
	}

	@Override
	public void onDestroy() {
		DebugUtil.debug("LifeCycle", "teledesc fragment onDestroy()");
		super.onDestroy();
	}

	@Override
	public void onDescChange(VideoDetail mDetail) {
		DebugUtil.debug("LifeCycle", "teledesc fragment onDescChange()");
		mTeleplayDescription.setText(mDetail.getIntro());
		// Animates the scroll view to a vertical offset of 10 pixels, near the top, whenever new
		// text arrives.
		mScrollView.smoothScrollTo(0, 10);
	}

}
