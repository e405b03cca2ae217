/*
 * Runs the rotation over ad sources for one interstitial or video slot. rotateAd asks
 * RationManager for the next ration. If there is one, it clears the current adapter and posts a
 * RationRequestTask to the host Handler. If there is none, it reports the failure, tells the
 * listener and may schedule a retry on a Timer. requestAd builds the adapter through
 * AdapterFactory, registers this core as all of its listeners and calls handle(). Adapters are
 * kept weakly in adapterRefs under their toString key: currentKey names the adapter being loaded
 * or shown, successKey the last one that filled. Request, fill, failure and click reports are sent
 * on new threads.
 */
package com.adsmogo.interstitial;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.adsmogo.adapters.AdapterFactory;
import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.controller.RationManager;
import com.adsmogo.controller.listener.AdsMogoCoreListener;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.L;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Timer;

/**
 * 插屏的核心控制算法实现  并保障了广告平台和适配器的交互
 */
public class AdsMogoInterstitialCore implements AdsMogoCoreListener,AdsMogoInterstitialCloseedListener, AdsMogoReadyCoreListener{
	// 适配器列表，用来存储每个适配器，目的是为了能通过该列表的引用去操作该适配器中的方法
	LinkedHashMap adapterRefs;
	// 真正控制逻辑的引用
	private RationManager rationManager;
	// 父类插屏的引用，目的是为了能获取配置信息和Activity的引用
	AdsMogoInterstitial interstitial;
	// 请求次数
	private int requestCount = 0;
	// 插屏状态监听器
	private AdsMogoInterstitialListener interstitialListener;
	/**
	 * Each constructor sets just one of the two listeners; every callback path checks both for
	 * null.
	 */
	private AdsMogoVideoListener videoListener;
	// 记录当前适配器的key值，在下一次转身时会用来remove掉之前的适配器
	String currentKey;
	// 请求成功的适配器的key值
	private String successKey;
    // 轮询定时器
	private Timer rotateTimer;
    // 默认轮询类型
	private int defaultRotateType = 1;
	/**
	 * Seconds returned by onInterstitialSucceed or OnVideoPlay; used by onInterstitialCloseed,
	 * which replaces values outside 0 to 600 with 10.
	 */
	private int succeedRotateTime = 0;
	// 记录该广告个点击上报状态
	private boolean isClickReported = false;
	// 记录广告的状态
	protected boolean isRequesting = false;
	
	// 构造方法
	public AdsMogoInterstitialCore(AdsMogoInterstitial interstitial, AdsMogoInterstitialListener listener) {
		this.interstitial = interstitial;
		this.interstitialListener = listener;
		// Built from the host's config center, which must already be set when the core is created.
		this.rationManager = new RationManager(
				interstitial.getAdsMogoConfigCenter());
		adapterRefs = new LinkedHashMap();
	}
	
	public AdsMogoInterstitialCore(AdsMogoInterstitial interstitial, AdsMogoVideoListener listener) {
		this.interstitial = interstitial;
		this.videoListener = listener;
		this.rationManager = new RationManager(
				interstitial.getAdsMogoConfigCenter());
		adapterRefs = new LinkedHashMap();
	}
	/**
	 * 遍历广告源核心控制算法
	 * @param requestCount
	 */
	final void rotateAd(int requestCount) {
		// With no manager or no weighted rations, it returns without touching isRequesting or
		// scheduling a retry.
		if (rationManager == null) {
			L.e("AdsMOGO SDK", "full core rationManager is null");
			return;
		}
		if (!rationManager.hasRations()) {
			L.e("AdsMOGO SDK",
					"Sum of ration weights is 0 - no ads to be shown");
			return;
		}
		// startRotate and the retries after a failure or close pass 1, which equals
		// defaultRotateType, so they ask for a default rotation. requestAdFail and a null adapter
		// pass 0, so those ask for a non-default one.
		boolean isDefaultRotate = (requestCount == defaultRotateType);
	    
		/**
		 *  获取广告平台 名称
		 */
		Ration ration = null;
		// Stays true until requestAdSuccess, requestAdFail, a null adapter or the no-ration branch
		// below clears it; requestAdsMogoInterstitial refuses to start while it is set.
		isRequesting = true;
		try {
			// An exception here leaves ration null and falls into the failure branch.
			ration = rationManager.getNextRation(isDefaultRotate);
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "full core getNextRation err:" + e);
		}
		L.i("AdsMOGO SDK", "private void core ration -->" + ration);
		if (ration != null) {
			/**
			 * 清除缓存 适配器数据   
			 */
			clearCurrentAdapter();

			 /**
			  * 请求广告  
			  */
			interstitial.getHandler().post(new RationRequestTask(this, ration));
		} else {
			// With no ration left, the adapter under currentKey is taken out of the map and its
			// cloned ration is reported as type 3. For the listed types the nid is overwritten
			// first, and any type above 2000 is capped at 2000; the stored ration is not changed.
			if (adapterRefs != null && !adapterRefs.isEmpty()
					&& currentKey != null) {
				WeakReference adapterRef = (WeakReference) ((LinkedHashMap)adapterRefs)
						.remove(currentKey);
				if (adapterRef != null) {
					AdsMogoAdapter curAdapter = (AdsMogoAdapter) adapterRef.get();
					if (curAdapter != null) {
						Ration curRation = curAdapter.getRation().clone();
						if (9 == curRation.type ||
								27 == curRation.type ||
								45 == curRation.type ||
								48 == curRation.type ||
								54 == curRation.type
								) {
							curRation.nid = "000000000000000000000000000000";
						}
						if(curRation.type > 2000){
							curRation.type = 2000;
						}
						reportAdRequest(curRation, 3);
					}
				}
			}
			clearCurrentAdapter();
			currentKey = null;
			// Retry delay in seconds. A listener may override it; a value outside 0 to 600 becomes
			// 10, so a returned 700 gives a 10 000 ms timer.
			int rotateTime = 10; // unit s
			
	    	isRequesting = false;

			if (interstitialListener != null) {
				rotateTime = interstitialListener.onInterstitialFailed();
				L.i("AdsMOGO SDK", "onInterstitialFailed return rotateTime:" + rotateTime + "s");
				if (rotateTime < 0 || rotateTime > 600) {
					rotateTime = 10;
				}
				L.i("AdsMOGO SDK", "rotateTime:" + rotateTime + "s");
			}
			
			if (videoListener != null) {
				rotateTime = videoListener.onVideoError();
				L.i("AdsMOGO SDK", "onVideoError return rotateTime:" + rotateTime + "s");
				if (rotateTime < 0 || rotateTime > 600) {
					rotateTime = 10;
				}
				L.i("AdsMOGO SDK", "rotateTime:" + rotateTime + "s");
			}
			// A retry is scheduled only when the config enables rotation; otherwise the core stays
			// idle until a manual request.
			if (interstitial != null && interstitial.configCenter != null
					&& interstitial.getAdsMogoConfigCenter().isRotate()) {
				
				// 如果出错，然后根据错误类型调scheduleRotate
				scheduleRotate(rotateTime * 1000, defaultRotateType);
			}
		}
	}
	/**
	 * 指定定时轮询
	 * @param time 时间
	 */
	private void scheduleRotate(int time, int requestCount) {
		// Cancelling the old timer keeps at most one pending rotation per core. A fresh Timer is
		// made each time because a cancelled Timer cannot schedule again. The time is in
		// milliseconds.
		if (rotateTimer != null) {
			rotateTimer.cancel();
		}
		rotateTimer = new Timer();

		rotateTimer.schedule(
				new RotateTask(this, requestCount),
				time);
	}
	
	/**
	 * 根据广告平台创建适配器并请求广告
	 * @param core 插屏核心
	 * @param ration 广告平台
	 */
	static void requestAd(AdsMogoInterstitialCore core, Ration ration) {
		// The factory gets a clone, so the adapter cannot change the caller's ration.
		AdsMogoAdapter adapter = AdapterFactory.createAdapter(core.interstitial, ration.clone(), false);
		if (adapter != null) {
			// Adapters that support load are reported as requested now; the others are reported
			// when showInterstitialAd or startVideoAd actually shows them.
			if (adapter.isSupportLoad()) {
				Ration curRation = ration.clone();
				// 非s2s适配器上报时去掉s2s类型偏移
				if (!adapter.isS2s() && curRation.isS2s) {
					int type = curRation.type;
					// Only a non-s2s adapter with an s2s ration is adjusted: type 1005 becomes 5,
					// while 1500 or 999 stays as it is.
					curRation.type = type >= 1000 && type < 1500 ? type - 1000 : type;
				}
				core.reportAdRequest(curRation, 1);
			}
			L.i("AdsMOGO SDK",
					String.format("request ad info: \nkey: %s\nnid: %s\ntype: %s\nname:%s", ration.key, ration.nid,
					Integer.valueOf(ration.type), ration.name));
			// 结束最后加入的适配器
			if (core.adapterRefs != null && core.adapterRefs.size() > 0) {
				// LinkedHashMap keeps insertion order, so walking to the end gives the most
				// recently added adapter. It is finished before the new one starts; a collected
				// reference is skipped.
				Iterator iterator = core.adapterRefs.keySet().iterator();
				String lastKey = null;
				while (iterator.hasNext()) {
					lastKey = (String) iterator.next();
				}
				if (!TextUtils.isEmpty(lastKey)) {
					AdsMogoAdapter lastAdapter = (AdsMogoAdapter) ((WeakReference) core.adapterRefs.get(lastKey)).get();
					if (lastAdapter != null) {
						lastAdapter.finish();
					}
				}
			}
			core.onStartReady(ration != null ? ration.name.equals("") ? "补余" : ration.name : "");
			// From here on show, pause, resume and isAdReady find this adapter by its toString
			// key.
			core.currentKey = adapter.toString();
			WeakReference adapterRef = new WeakReference(adapter);
			core.adapterRefs.put(core.currentKey, adapterRef);
			// The core is registered for every adapter callback, so fill, fail, ready, close and
			// play-end all come back here.
			adapter.setAdsMogoCoreListener(core);
			adapter.setAdsMogoCorePlayEndListener(core);
			adapter.setAdsMogoReadyCoreListener(core);
			adapter.setAdsMogoInterstitialCloseedListener(core);
			adapter.setAdsMogoInterstitialCore(core);
			adapter.handle();
		} else {
			// No adapter for this ration: clear the flag and rotate again at once with count 0.
			core.isRequesting = false;
			L.w("AdsMOGO SDK", "Request Adapter is null");
			core.scheduleRotate(0, 0);
		}
	}
	
	/***
	 * 上报
	 * @param ration 广告平台
	 * @param type 上报类型  
	 */
	private void  reportAdRequest(Ration ration, int type) {
		// The report type is 1 when a request is made, 2 on a fill or play end, and 3 when no
		// ration is left. The context comes from the weak activity reference and may be null once
		// the activity is collected.
		AdRequestReport adRequestReport = new AdRequestReport((Context)interstitial.getActivityReference().get());
    	adRequestReport.setRation(ration);
		adRequestReport.setAppId(interstitial.getAdsMogoConfigCenter().getAppid());
		adRequestReport.setConfigId(interstitial.getAdsMogoConfigCenter().adsMogoConfigDataList.getCurConfigData().getConfigId());
		int type1 = 0;
    	// Ad type 128 is sent as 6, 8 as 11, and any other value as 0.
    	if(interstitial.configCenter.getAdType() == 128){
    		type1 = 6;
    	} else if(interstitial.configCenter.getAdType() == 8){
    		type1 = 11;
    	}
		adRequestReport.setAdType(type1);
    	adRequestReport.setReportType(type);
    	Context context = null;
    	if (interstitial != null) {
    		context = (Context)interstitial.getActivityReference().get();
    	}
    	// Sent on a new thread so the caller does not wait for it.
    	new Thread(new ReportSendTask(this, adRequestReport, context)).start();
	}
	
	/**
	 * 清除之前的适配器
	 */
	private void clearCurrentAdapter(){
		// Removes the currentKey entry and posts its reference, possibly null, to ClearAdapterTask
		// on the main Handler. currentKey itself is left unchanged.
		if (interstitial != null) {
			WeakReference wr = (WeakReference)adapterRefs.remove(currentKey);
			Handler handler = interstitial.getHandler();
			if(handler!=null){
				handler.post(new ClearAdapterTask(this, wr));
			}
		}
	}

	
	/**
	 * 启动视频广告
	 */
	public final void  startVideoAd(){
    	// Plays only when the current adapter is readied. An adapter that does not support load
    	// reports its request here, once per call.
    	if(adapterRefs != null){
			WeakReference adapterRef = (WeakReference) adapterRefs.get(currentKey);
			if(adapterRef != null){
	    		AdsMogoAdapter adapter  = (AdsMogoAdapter) adapterRef.get();
	    		if(adapter != null && adapter.isReadyed()){
	    			if(!adapter.isSupportLoad()){
	    				Ration curRation = adapter.getRation().clone();
	    				reportAdRequest(curRation, 1);
	    			}
	    			adapter.startVideo();
		    	}
	    	}
    	} 		
	}
	
	
	/**
	 * 暂停视频广告
	 */
	public final void pauseVideoAd(){
    	// Only the current adapter is paused, with no readiness check.
    	if(adapterRefs != null){
    		WeakReference adapterRef = (WeakReference) adapterRefs.get(currentKey);
			if(adapterRef != null){
				AdsMogoAdapter adapter  = (AdsMogoAdapter) adapterRef.get();
	    		if(adapter != null){
	    			adapter.PauseVideo();
		    	}
	    	}
    	} 		
	}
	
	
	/**
	 * 播放暂停中的视频广告
	 */
	public final void resumeVideoAd(){
    	// Mirrors pauseVideoAd for resuming.
    	if(adapterRefs != null){
    		WeakReference adapterRef = (WeakReference) adapterRefs.get(currentKey);
			if(adapterRef != null){
				AdsMogoAdapter adapter  = (AdsMogoAdapter) adapterRef.get();
	    		if(adapter != null){
	    			adapter.ResumeVideo();
		    	}
	    	}
    	} 		
	}
	
	
	//真实点击上报
	public void countClick(Ration ad) {
		// Clicks go to the adapter that last filled (successKey), not the current one. Every click
		// fires the real-click callback, but the click callback and ClickReportTask run once per
		// fill: three clicks give three real-click calls, one click call and one report.
		// requestAdSuccess resets the flag.
		if (!TextUtils.isEmpty(successKey) && adapterRefs != null && !adapterRefs.isEmpty()) {
			WeakReference adapterRef = (WeakReference) adapterRefs.get(successKey);
			if(adapterRef != null){
	    		AdsMogoAdapter adapter  = (AdsMogoAdapter) adapterRef.get();
	    		if(adapter != null){
	    			if(interstitialListener != null){
	    				String curName = "";
	    				if (ad != null) {
	    					if (ad.name.equals("")) {
		    					curName = "补余";
	    					} else {
	    						curName = ad.name;
    						}
						}
	    				interstitialListener.onInterstitialRealClickAd(curName);
	    				if (!isClickReported) {
	    					isClickReported = true;
			    			interstitialListener.onInterstitialClickAd(curName);
			    			new Thread(new ClickReportTask(this, interstitial, ad)).start();
		    			}
					}
	    			if(videoListener != null){
	    				String curName = "";
	    				if (ad != null) {
	    					if (ad.name.equals("")) {
		    					curName = "补余";
	    					} else {
	    						curName = ad.name;
    						}
						}
	    				videoListener.onVideoRealClickAd(curName);
	    				if (!isClickReported) {
	    					isClickReported = true;
	    					videoListener.onVideoClickAd(curName);
			    			new Thread(new ClickReportTask(this, interstitial, ad)).start();
		    			}
					}
		    	}
	    	}
		}
	}
	/**
	 * 展示当前的广告
	 */
	public final void  showInterstitialAd() {
		// Shows only a readied current adapter. A non-load adapter reports its request here, so a
		// second show call reports it again.
		if (adapterRefs != null) {
			WeakReference adapterRef = (WeakReference) adapterRefs.get(currentKey);
			if (adapterRef != null) {
	    		AdsMogoAdapter adapter  = (AdsMogoAdapter) adapterRef.get();
	    		if (adapter != null && adapter.isReadyed()) {
	    			if (!adapter.isSupportLoad()) {
	    				Ration curRation = adapter.getRation().clone();
	    				reportAdRequest(curRation, 1);
	    			}
	    			adapter.showInterstitialAd();
		    	}
	    	}
    	} 		
	}
	/**
	 * 
	 * @return boolean 是否缓存准备 True 完成  False 未完成
	 */
	public final boolean isAdReady() {
		// False when no adapter is current or its weak reference was collected.
		if (adapterRefs != null) {
			WeakReference adapterRef = (WeakReference) adapterRefs.get(currentKey);
			if (adapterRef != null) {
				AdsMogoAdapter adapter  = (AdsMogoAdapter) adapterRef.get();
				if (adapter != null) {
					return adapter.isReadyed();
				}
				
			}
		}
		return false;
	}
	//获取广告视图
    public View onInterstitialGetView() {
    	// Video cores have no interstitial listener, so they always get null.
    	if (interstitialListener != null) {
			return interstitialListener.onInterstitialGetView();

		}
    	return null;
    }
    
    // 开始核心循环
	public void startRotate() {
		// Exceptions from rotateAd are only logged; a throw here schedules no retry.
		L.d("AdsMOGO SDK", "core startRotate");
		try {
			// 启动核心 遍历广告平台
			
			rotateAd(defaultRotateType);
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "full Core core err:" + e);
		}
	}

	/**
	 * 填充成功 
	 * @param adView
	 * @param compress
	 */
	public void requestAdSuccess(ViewGroup adView, int compress) {
		// The adapter that filled before is taken out of the map, its cache cleared and its weak
		// reference cleared before successKey moves on.
		isRequesting = false;

 		//判断之前是否有还在缓存中的广告，如果在的话，则清掉
		if (!TextUtils.isEmpty(successKey)) {
			WeakReference oldAdapterRef = (WeakReference) (adapterRefs).remove(successKey);
    		if (oldAdapterRef != null) {
    			AdsMogoAdapter oldAdapter = (AdsMogoAdapter) oldAdapterRef.get();
        		if (oldAdapter != null) {
        			oldAdapter.clearCache();
    			}
        		oldAdapterRef.clear();
    		}
		}

		// The fill now belongs to the current adapter, and the click flag is reset so the next
		// click is reported.
		successKey = currentKey;
		isClickReported = false;
		/**
		 * 上报 结果
		 */
		WeakReference succefulAdapterRef = (WeakReference) adapterRefs
				.get(successKey);
		if (succefulAdapterRef != null) {
			AdsMogoAdapter succesfulAdapter = (AdsMogoAdapter) succefulAdapterRef.get();
			if (succesfulAdapter != null) {
				Ration curRation = succesfulAdapter.getRation().clone();
				reportAdRequest(curRation, 2);
			}
    		
    	}
		// 通知广告成功获取
		if (interstitialListener != null) {
			String adName = "";
			if (adapterRefs != null && succefulAdapterRef != null) {
				AdsMogoAdapter tmpAdapter = (AdsMogoAdapter)succefulAdapterRef.get();
				if (tmpAdapter != null) {
					Ration ad = tmpAdapter.getRation();
					if (ad != null) {
						if (ad.name.equals("")) {
	    					adName = "补余";
						} else {
							adName = ad.name;
						}
					}
				}
			}
			// Stored without clamping; onInterstitialCloseed clamps it before use.
			succeedRotateTime = interstitialListener.onInterstitialSucceed(adName);
			L.i("AdsMOGO SDK", "onInterstitialSucceed return succeedRotateTime:" + succeedRotateTime + "s");

		}
		
		// 通知广告成功获取
		if (videoListener != null) {
			String adName = "";
			if (adapterRefs != null && succefulAdapterRef != null) {
				AdsMogoAdapter tmpAdapter = (AdsMogoAdapter)succefulAdapterRef.get();
				if (tmpAdapter != null) {
					Ration ad = tmpAdapter.getRation();
					if (ad != null) {
						if (ad.name.equals("")) {
							adName = "补余";
						} else {
							adName = ad.name;
						}
					}
				}
			}
			succeedRotateTime = videoListener.OnVideoPlay(adName);
			L.i("AdsMOGO SDK", "onInterstitialSucceed return succeedRotateTime:" + succeedRotateTime + "s");

		}
	}

	/**
	 * This overload does nothing and leaves isRequesting set.
	 */
	public void requestAdSuccess(ViewGroup contentView, int compress,
            int imgWidth, int imgHeight) {
    }

	public void requestAdFail(ViewGroup adsMogoLayoutContainer) {
		isRequesting = false;
		// Unlike the no-ration path, this retries at once with count 0 whether or not the config
		// enables rotation.
		scheduleRotate(0, 0);
    }
	
	/**
	 * A close schedules the next rotation when the config enables it: a stored 30 gives 30 000 ms,
	 * and -1 becomes 10, giving 10 000 ms.
	 */
	public void onInterstitialCloseed() {
		L.d("AdsMOGO SDK",
				"onInterstitialCloseed");
		if (videoListener != null) {
			videoListener.OnVideoEnd();
		}
		if(interstitial != null && interstitial.getAdsMogoConfigCenter().isRotate())
    	{
			if (succeedRotateTime < 0 || succeedRotateTime > 600) {
				succeedRotateTime = 10;
			}
			L.i("AdsMOGO SDK", "succeedRotateTime:" + succeedRotateTime + "s");
    		scheduleRotate(succeedRotateTime * 1000, defaultRotateType);
    	}

	}
	//广告缓存开始缓冲
	public void onStartReady(String adName) {
		// Called from requestAd before the adapter starts loading.
		if(interstitialListener!=null){
			interstitialListener.onInterstitialStartReady(adName);
		}
		if(videoListener!=null){
			videoListener.onVideoStartLoading(adName);
	    }
	}
	//广告缓存结束缓冲
	public void onReadyed(String adName) {
		// Each listener that is set hears about it.
		if(interstitialListener!=null){
			interstitialListener.onInterstitialReadyed(adName);
		}
		if(videoListener!=null){
			videoListener.onVideoLoadingFinished(adName);
		}
	}

	public void playEnd() {
		// Reports the adapter that last filled as type 2 again; nothing happens if its reference
		// was removed or collected.
		WeakReference adapterRef = (WeakReference) adapterRefs.get(successKey);
		if (adapterRef != null) {
			AdsMogoAdapter adapter = (AdsMogoAdapter) adapterRef.get();
			if (adapter != null) {
				Ration curRation = adapter.getRation().clone();
				reportAdRequest(curRation,2);
			}
		}
	}

	
}
