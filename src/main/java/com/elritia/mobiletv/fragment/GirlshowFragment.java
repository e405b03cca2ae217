/*
 * Embeds one activity, launched through LaunchUtil, as the single tab of a TabHost driven by a
 * LocalActivityManager. The manager is created in onAttach, the tab is built by initView and then
 * added by loadData in onCreateView, so that order is required. onResume and onPause forward the
 * lifecycle to the manager so the embedded activity resumes and pauses with the fragment.
 */
package com.elritia.mobiletv.fragment;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.elritia.mobiletv.R;
import com.elritia.mobiletv.common.DebugUtil;
import com.umeng.analytics.MobclickAgent;
import com.ys.youshow.LaunchUtil;

public class GirlshowFragment extends BaseFragment {
	
	private View  mView;
    private Activity mActivity;
	private   TabHost.TabSpec  ushow_tab;
	private  Intent   ushowintent;
    private LocalActivityManager mLocalActivityManager;
    private TabHost  mTabHost;    

	
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		DebugUtil.debug("LifeCycle", "GirlshowFragment onAttach()");
		this.mActivity=activity;
		// Created and given dispatchCreate with no saved state before onCreateView, because
		// initView hands it to the TabHost.
		mLocalActivityManager = new LocalActivityManager(activity, false);
		mLocalActivityManager.dispatchCreate(null);
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        DebugUtil.debug("LifeCycle", "GirlshowFragment onAttach()");
    }
    
    
    /**
	 * 设置frgment对用户是否可见
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		
	}

    
    private void loadData() {
    	
    	// If GetInstance returns null the launch is skipped, but the tab is still added below.
    	LaunchUtil util = LaunchUtil.GetInstance(mActivity, "sdk_wtv");// 初始化SDK辅助类
		if (util != null) {
			// Receives the same Intent the tab spec uses as its content, before the tab is added.
			util.Launch(ushowintent, 0, null, true);
		}

		// Adding a tab whose content is an Intent starts that activity through the
		// LocalActivityManager.
		mTabHost.addTab(ushow_tab);
		mTabHost.setCurrentTab(0);
		
	}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
    	DebugUtil.debug("LifeCycle", "GirlshowFragment onCreateView()");
        initView(inflater);
    	loadData();
    	return mView;
    }
   
    
    @Override
	public void onResume() {
		super.onResume();
		//page onResume
		MobclickAgent.onPageStart(GirlshowFragment.class.getName());
		mLocalActivityManager.dispatchResume();
	}
	@Override
	public void onPause() {
		super.onPause();
		//page onpause
		MobclickAgent.onPageEnd(GirlshowFragment.class.getName());
		// Passes whether the host activity is finishing, so the embedded activity pauses on the
		// same terms.
		mLocalActivityManager.dispatchPause(this.getActivity().isFinishing());
	}
    

	
    private void initView(LayoutInflater inflater) {
    	mView= inflater.inflate(R.layout.girlshow, null);
    	mTabHost= (TabHost) mView.findViewById(R.id.tabhost);
		mTabHost.setup();
		// The manager-taking setup is what lets tabs use Intent content.
		mTabHost.setup(mLocalActivityManager);
		ushowintent = new Intent();
		View view = createTabView(mTabHost.getContext(), "");
		// Tab tag and label are both empty; only one tab exists.
		ushow_tab = mTabHost.newTabSpec("").setIndicator(view).setContent(ushowintent);
	}
    
    
    
    /**
     * Inflates the tab indicator and sets its title text.
     */
    private View createTabView(final Context context, final String text) {
		View view = LayoutInflater.from(context).inflate(R.layout.channel_group_item, null);
		TextView tv = (TextView) view.findViewById(R.id.tab_title);
		tv.setText(text);
		return view;
	}

}
