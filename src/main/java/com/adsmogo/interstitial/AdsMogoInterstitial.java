/*
 * Public entry point for interstitial and video ads. A constructor resolves the top-level parent
 * activity, holds it weakly, warns if AdsMogoInterstitialActivity cannot be resolved from the
 * manifest, and schedules a LoadTask on its own TaskScheduler. When configuration is ready,
 * isReadyLoadAd marks the object ready, creates an AdsMogoInterstitialCore for ad type 128 or 8
 * with the matching listener, and starts rotation. Show, request, pause and resume calls are
 * forwarded to that core and do nothing while it is null. The Handler, scheduler, config center
 * and activity reference reach the core and adapters through AdsMogoConfigInterface.
 */
package com.adsmogo.interstitial;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.adview.AdsMogoInterstitialActivity;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.util.CacheCleaner;
import com.adsmogo.util.L;
import com.adsmogo.util.TaskScheduler;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

/**
 * 
 * 插屏广告的接口
 *
 */
public class AdsMogoInterstitial implements AdsMogoConfigInterface {
	
	// 真正维护插屏功能的引用
    private AdsMogoInterstitialCore interstitialCore;
    // 用来获取和管理配置信息的引用
	public AdsMogoConfigCenter configCenter;
	// activity引用
	public WeakReference  activityReference; 
	
	// 用来标识是否获取到了配置信息
	private boolean getInfoFinished = false;
	// 是否自动轮询
	private boolean isRotate;
	// 插屏状态监听
	private AdsMogoInterstitialListener interstitialListener;
	// 视频插屏状态监听
	private AdsMogoVideoListener videoListener;
	// 用来存储第一次回调配置信息成功的状态，
	private static boolean firstReadyPending = true;
	
	/**
	 * Built with the no-argument constructor, so it binds to the Looper of the thread that creates
	 * this object; the core posts request and adapter-cleanup tasks here.
	 */
	public final Handler handler = new Handler();
	/**
	 * Runs LoadTask at construction and ReadyTask after the first ready call; clearThread cancels
	 * and shuts it down.
	 */
	public final TaskScheduler scheduler = new TaskScheduler();

    // 构造函数
	public AdsMogoInterstitial(Activity activity, String appID) {
		// Auto-rotating, with default rotate type 1 and no parent view.
		initInterstitial(activity, appID, true, 1);
	}

	public AdsMogoInterstitial(Activity activity, String appID,
			boolean isRotate) {
		// Same as the two-argument form, but the caller chooses whether the core rotates on its
		// own.
		initInterstitial(activity, appID, isRotate, 1);
	}

	public AdsMogoInterstitial(Activity activity, String appID,
			boolean isRotate, ViewGroup parentView) {
		// Goes straight to startInterstitial with rotate type 3 and the given parent view,
		// skipping initInterstitial's log line.
		startInterstitial(activity, appID, isRotate, 3, parentView);
	}

	/**
	 * Whatever defaultRotateType it receives, it passes 1 and a null parent view to
	 * startInterstitial.
	 */
	private void initInterstitial(Activity activity, String appID,
			boolean isRotate, int defaultRotateType) {
		L.i("AdsMOGO SDK","AdsMogoInterstitial isRotate：" + isRotate);
		
		startInterstitial( activity,  appID,  isRotate, 1, null);
	}

	/**
	 * 初始化核心 请求配置数据
	 */
	private void startInterstitial(Activity activity, String appID,
			boolean isRotate, int defaultRotateType, ViewGroup parentView) {
		L.i("AdsMOGO SDK","AdsMogoInterstitial isRotate：" + isRotate);
		
		
		//如果activity是一个子activity，那么取真正的上层Activity
		Activity realActivity = activity;
		// Climbs getParent until the activity is no longer a child. Any exception, including the
		// NullPointerException a null activity causes here, falls back to the passed activity.
		try{
			while (realActivity.isChild()) {
				realActivity = realActivity.getParent();
			}
		}
		catch(Exception e)
		{
			realActivity = activity;
		}
		
		
		L.d("AdsMOGO SDK",
				"Welcome to use MogoInterstitial SDK 1.3.9\nYour appId is " + appID);
		// Held weakly so this ad object does not keep the activity alive; isGetinfoRefresh and
		// every core report read it back.
		activityReference = new WeakReference(realActivity); 
		
		if (activity != null) {
			try {
				Intent intent = new Intent(activity,
						AdsMogoInterstitialActivity.class);

				// A null resolveActivity result means the interstitial activity is not declared.
				// It is only logged and toasted, and loading still goes on; any exception from the
				// check is ignored.
				if (activity.getPackageManager().resolveActivity(intent, 0) == null) {

					Log.e("AdsMOGO SDK","You havn't register AdsMogoInterstitialActivity at AndroidManifest");
					Log.e("AdsMOGO SDK","You havn't register AdsMogoInterstitialActivity at AndroidManifest");
					Log.e("AdsMOGO SDK","You havn't register AdsMogoInterstitialActivity at AndroidManifest");
					Log.e("AdsMOGO SDK","You havn't register AdsMogoInterstitialActivity at AndroidManifest");
					Log.e("AdsMOGO SDK","You havn't register AdsMogoInterstitialActivity at AndroidManifest");
					Log.e("AdsMOGO SDK","You havn't register AdsMogoInterstitialActivity at AndroidManifest");

					
					Toast.makeText(activity,"You havn't register AdsMogoInterstitialActivity at AndroidManifest", Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {

			}
		}
		
		// 启动任务调度
		this.isRotate = isRotate;
        /**
         * 启动核心 LoadTask 请求配置信息
         */
		scheduler.schedule(new LoadTask(this, this, realActivity, appID, isRotate, defaultRotateType, parentView),
				0L, TimeUnit.SECONDS);
	}
	
	// 清除配置信息的缓存
	public static void clear() {
		// Static, so it empties the shared config cache, CacheCleaner and the adapter list for
		// every instance, not just this one.
		L.d("AdsMOGO SDK","cache Is Cleaning");
		
		if(AdsMogoConfigCenter.configCache != null && !AdsMogoConfigCenter.configCache.isEmpty())
		{
			AdsMogoConfigCenter.configCache.clear();
		}
		
		CacheCleaner.clear();
		
		//清空插屏广告的缓存
		AdsMogoAdapter.mogoAdapterList.clear();
	}
	
	/**
	 * 清除任务调度
	 */
	public void clearThread() {
		
		L.d("AdsMOGO SDK","Thread Is Cleaning");
		
		if(scheduler != null)
		{
			// Cancels pending tasks first, then shuts the scheduler down.
			scheduler.cancelTasks();
			scheduler.shutdown();
		}
		
	}
	
	/**
	 * 处理用户点击关闭插屏点击
	 */
	public final boolean handleCloseAd() {
		// Returns the listener's answer on whether it handles the close itself; false when no
		// listener is set.
		if (interstitialListener != null) {
			return interstitialListener.onInterstitialCloseAd();
		} else {
			return false;
		}
	}
	
	public boolean getDownloadIsShowDialog() {
		return false;
	}

    /**
     * 获取用户插屏标识
     * @return true 成功   false 失败
     */
	public boolean getInterstitialAdStart() {
		// True only when a core exists and its current adapter reports readied.
		if (interstitialCore != null) {
			return interstitialCore.isAdReady();
		} else {
			return false;
		}
	}
	
	//添加广告视图到容器中
	public void addMogoView(ViewGroup parentView, RelativeLayout.LayoutParams params) {
	}

	
	/**
	 * 手动调广告
	 */
	public void requestAdsMogoInterstitial() {
		// A manual request goes through only after config is ready, only when auto-rotation is
		// off, and only while the core is not already mid-request.
		if (!getInfoFinished) {
			L.i("AdsMOGO SDK", "AdsMogoInterstitial getInfoFinishFlag：" + getInfoFinished);
			return;
		}
		if(isRotate)
		{
			// 自动轮询时不手动请求
			L.i("AdsMOGO SDK", "AdsMogoInterstitial isRotate：" + isRotate);
			
			return;
		}
		if(interstitialCore != null)
		{
			if(!interstitialCore.isRequesting)
			{
				// Same entry as automatic rotation: rotateAd with the default rotate type.
				interstitialCore.startRotate();
			}
			else {
				L.i("AdsMOGO SDK", "AdsMogoInterstitial Is requesting");
			}
		}
	}
	
	// moves the interstitial to another activity
	public void changeCurrentActivity(Activity activity) {
		// Unlike the constructors, this stores the activity as given, without climbing to a
		// parent; later core reports take their Context from it.
		activityReference = new WeakReference(activity);
	}

	public void setAdsMogoInterstitialListener(AdsMogoInterstitialListener listener) {
		// Read only when isReadyLoadAd creates the core, which keeps its own copy, so a listener
		// set after that never reaches an existing core.
		this.interstitialListener = listener;
	}
	public void setAdsMogoVideoListener(AdsMogoVideoListener listener) {
		// Same timing rule as the interstitial listener: it takes effect only if set before the
		// core is created.
		this.videoListener = listener;
	}
	
	public void showInterstitialAD() {
		if(interstitialCore != null)
		{
			interstitialCore.showInterstitialAd();
		}
	}
	
	
	//播放视频广告
	public void showVideoAD() {
		if(interstitialCore != null)
		{
			interstitialCore.startVideoAd();
		}
	}

	public void pauseVideoAD() {
		if(interstitialCore != null)
		{
			interstitialCore.pauseVideoAd();
		}
	}
	public void resumeVideoAD() {
		if(interstitialCore != null)
		{
			interstitialCore.resumeVideoAd();
		}
	}
	

	public AdsMogoConfigCenter getAdsMogoConfigCenter() {
		return this.configCenter;
	}

	public Handler getHandler() {
		return this.handler;
	}

	public TaskScheduler getScheduler() {
		return this.scheduler;
	}

	public WeakReference getActivityReference() {
		return this.activityReference;
	}

	/**
	 * False when the reference is missing, its activity was collected or is finishing, or the
	 * check throws.
	 */
	public boolean isGetinfoRefresh() {
		try {
			if (activityReference == null || activityReference.get() == null || ((Activity)activityReference.get()).isFinishing()) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			
		}
		return false;
	}

	public void isReadyLoadAd() {
		
		L.i("AdsMOGO SDK", "getInfo finish");
		// The flag is static, so ReadyTask is scheduled only on the first ready call across all
		// instances; later calls and later instances skip it.
		if (firstReadyPending) {
			firstReadyPending = false;

			/**
			 * 首次获取配置信息后执行ReadyTask
			 */
			scheduler.schedule(new ReadyTask(this), 0L,
					TimeUnit.SECONDS);
		}
		
		// 标识配置信息已经获取，不用再单独去主动获取
		getInfoFinished = true;
		
		// Only ad type 128 (interstitial listener) or 8 (video listener) creates a core. Any other
		// type leaves it null and no rotation is started.
		if (interstitialCore == null) {
			//根据广告类型创建核心
			if (configCenter.getAdType() == 128) {
				interstitialCore = new AdsMogoInterstitialCore(this, interstitialListener);
			} else if (configCenter.getAdType() == 8) {
				interstitialCore = new AdsMogoInterstitialCore(this, videoListener);
			}
		}

		// Runs on every ready call, so a repeated ready call restarts rotation on the already
		// existing core.
		if (interstitialCore != null) {
			interstitialCore.startRotate();
		}
	}
	

	/**
	 * No-op here; the value is ignored.
	 */
	public void setCloseButtonVisibility(int visibility) {
	}
}
