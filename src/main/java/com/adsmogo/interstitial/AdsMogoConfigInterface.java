/*
 * Declares what a core and its adapters need from the host interstitial object: its Handler,
 * TaskScheduler, config center and weak activity reference, a check that the activity is still
 * usable, and the hook called once config loading ends.
 */
package com.adsmogo.interstitial;

import android.os.Handler;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.util.TaskScheduler;

import java.lang.ref.WeakReference;

/**
 * 该接口是配置信息插屏代码时的接口，目的是使AdsMogoCore使用AdsMogoConfigCenter的api
 */
public interface AdsMogoConfigInterface {

    // 获取Handler引用
	public Handler getHandler();

    // 获取配置中心
	public AdsMogoConfigCenter getAdsMogoConfigCenter();

    // 是否更新
	public boolean isGetinfoRefresh();

    // 获取配置信息完后调的接口
	public void isReadyLoadAd();

    // 添加广告视图到容器中
	public void addMogoView(ViewGroup contentView, RelativeLayout.LayoutParams params);
	
	/**
	 * The AdsMogoInterstitial implementation in this document always returns false here.
	 */
	public boolean getDownloadIsShowDialog();
	
	//获取任务调度器
	public TaskScheduler getScheduler();
	
	//设置AD界面关闭按钮的显示/隐藏
	public void setCloseButtonVisibility(int value);
	
	//获取activity的弱引用
	public WeakReference getActivityReference();
}
