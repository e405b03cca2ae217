/*
 * Base class for custom-event ad adapters. Subclasses implement onHandle and onFinish, while the
 * final handle and finish wrappers resolve the layout and activity, catch exceptions and drop the
 * core listener. The ration key is parsed as JSON to supply app IDs. A subclass reports its
 * outcome through requestAdSuccess or requestAdFail, which both funnel into requestAdStatus. That
 * method forwards to the core at most once and then clears the listener. One Timer field backs
 * startTimer and shutdownTimer, so at most one timeout task is pending per adapter.
 */
package com.adsmogo.adapters;

import android.app.Activity;
import android.view.ViewGroup;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.AdsMogoCore;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.model.obj.Extra;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoScreenCalc;
import com.adsmogo.util.L;

import java.util.Timer;

import org.json.JSONObject;

public abstract class AdsMogoCustomEventPlatformAdapter extends AdsMogoAdapter {
	/**
	 * Holds the pending timeout timer; startTimer replaces it and shutdownTimer cancels and clears
	 * it.
	 */
	private Timer timer2;
	public AdsMogoCustomEventPlatformAdapter(
			AdsMogoConfigInterface adsMogoConfigInterface, Ration ration) {
		super(adsMogoConfigInterface, ration);
		L.i("AdsMOGO SDK", "CustomEventPlatform Loaded type:" + ration.type);
	}

    /**
     * Parses the ration key as a JSON object on every call and returns the named string. A
     * malformed key or a missing name is logged and yields an empty string instead of throwing.
     * For example, a key of {"APPID-1":"x"} makes getAPPID_1 return "x" and getAPPID_2 return "".
     */
    private String getConfigValue(String key) {
        String result = "";

        try {
            JSONObject reader = new JSONObject(getRation().key);
            result = reader.getString(key);
        } catch (Exception e) {
            L.e("AdsMOGO SDK", "CustomEventPlatform getAPPID error:" + e.getMessage());
        }

        return result;
    }
	/**
	 * Counts a click for this ration only while the weakly held core is still alive; otherwise the
	 * click is silently dropped.
	 */
	public void addClickCount() {
		AdsMogoCore adsMogoCore = adsMogoCoreReference.get();
		if(null != adsMogoCore) {
			adsMogoCore.countClick(getRation());
		}
	}

	@Override
    public com.adsmogo.model.obj.Ration click() {
        return getRation();
    }
	
	public int convertToScreenPixels(Activity activity, int dipValue) {
		double density = AdsMogoScreenCalc.getDensity(activity);
		return AdsMogoScreenCalc.convertToScreenPixels(dipValue, density);
	}

    /**
     * Final, so every subclass gets the same teardown: onFinish runs first and the listener is
     * dropped afterwards. If onFinish throws, the error is only logged and the listener is kept.
     */
    @Override
    public final void finish() {
        try {
            onFinish();
            if (null != adsMogoCoreListener) {
                adsMogoCoreListener = null;
            }
        } catch (Exception e) {
            L.v("AdsMOGO SDK", "CustomEventPlatform finishRun error:" + e.getMessage());
        }
    }
	public String getAPPID_1() {
		return getConfigValue("APPID-1");
	}
	public String getAPPID_2() {
		return getConfigValue("APPID-2");
	}
	public Activity getAdsMogoActivity() {
		Activity activity = null;
		if(null != adsMogoConfigInterfaceReference) {
			activity = adsMogoConfigInterfaceReference.get().getActivityReference().get(); 
		}
		return activity;
	}
	/**
	 * Any failure along this chain, such as a missing layout or missing config data, is caught and
	 * turned into null.
	 */
	public Extra getAdsMogoExtra() {
		try {
			return getAdsMogoLayout().configCenter.adsMogoConfigDataList.getCurConfigData().getExtra();
		} catch (Exception e) {
			return null;
		}
	}
	/**
	 * The config interface is cast to AdsMogoLayout, so a config interface of another type makes
	 * this throw ClassCastException.
	 */
	public AdsMogoLayout getAdsMogoLayout() {
		AdsMogoLayout adsMogoLayout = null;
		AdsMogoConfigInterface adsMogoConfigInterface = adsMogoConfigInterfaceReference == null? null : adsMogoConfigInterfaceReference.get();
		if(null != adsMogoConfigInterface) {
			adsMogoLayout = ((AdsMogoLayout)adsMogoConfigInterfaceReference.get()); 
		}
		return adsMogoLayout;
	}
	public String getAdsPlatformName() {
		return getRation() == null? "" : getRation().name;
	}
	public boolean getAdsPlatformStatus() {
		return getRation() == null? false : getRation().testmodel;
	}
	/**
	 * Both the layout and the activity must be present before onHandle runs. An exception from
	 * onHandle is logged and the listener is cleared, so no later result reaches the core.
	 */
	@Override
    public final void handle() {
		AdsMogoLayout adsMogoLayout = getAdsMogoLayout();
		Activity activity = getAdsMogoActivity();
		if(null == adsMogoLayout) {
			L.e("AdsMOGO SDK", "CustomEventPlatform adMogoLayout is null");
			return;
		}
		if(null == activity) {
			L.e("AdsMOGO SDK", "CustomEventPlatform activity is null");
			return;
		}
		L.i("AdsMOGO SDK", "CustomEventPlatform in handle");
        try {
        	onHandle(adsMogoLayout, activity);
        } catch (Exception e) {
        	L.e("AdsMOGO SDK", "CustomEventPlatform handleRun error:" + e.getMessage());
        	if(null != adsMogoCoreListener) {
    			adsMogoCoreListener = null;
    		}
        }
    }
	public abstract void onFinish();
	public abstract void onHandle(AdsMogoLayout adsMogoLayout, Activity activity);
	
	/**
	 * True only when the config center's ad type is 2; any failure while reading it gives false.
	 */
	public boolean isBannerAd() {
		try {
			return getAdsMogoLayout()
					.configCenter.getAdType() == 2;
		} catch (Exception e) {
			return false;
		}
	}
	/**
	 * Same lookup as isBannerAd, but compared against ad type 128.
	 */
	public boolean isFullScreenAd() {
		try {
			return getAdsMogoLayout()
					.configCenter.getAdType() == 128;
		} catch (Exception e) {
			return false;
		}
	}
	public void requestAdFail(ViewGroup viewGroup) {
		requestAdStatus(viewGroup, getRation().type, 0, 0, false);
	}
	/**
	 * Reports only while a listener is still set, the activity exists and is not finishing, and
	 * the layout exists. Nonzero width and height select the sized success call; otherwise the
	 * unsized one is used.
	 */
	public void requestAdStatus(ViewGroup viewGroup, int type, int width,
			int height, boolean isSuccess) {
		if (null != adsMogoCoreListener) {
			if (getAdsMogoActivity() == null || getAdsMogoActivity().isFinishing()
					|| getAdsMogoLayout() == null) {
				return;
			}
			Activity activity = getAdsMogoActivity();
			if (null != activity) {
				if(!activity.isFinishing()) {
					if(null != adsMogoCoreReference) {
						AdsMogoCore adsMogoCore = adsMogoCoreReference.get();
						if(isSuccess) {
							if(width != 0 && height != 0) {
								adsMogoCore.requestAdSuccess(viewGroup,
										type, width, height);
							} else {
								adsMogoCore.requestAdSuccess(viewGroup,
										type);
							}
						} else {
							adsMogoCore.requestAdFail(viewGroup);
							
						}
						
					}
				}
				// Clearing the listener after the first report makes later calls return at the
				// first check, so the result is one-shot.
				adsMogoCoreListener = null;
			}
		}
	}
	public void requestAdSuccess(ViewGroup viewGroup) {
		// Both -2 values are nonzero, so this goes through the sized requestAdSuccess call with
		// width -2 and height -2.
		requestAdStatus(viewGroup, getRation().type, -2, -2, true);
	}
	public void requestAdSuccess(ViewGroup viewGroup, int width, int height) {
		requestAdStatus(viewGroup, getRation().type, width, height, true);
	}
	@Override
    public void requestTimeOut() {
		
	}
	public void shutdownTimer() {
		if (timer2 != null) {
			timer2.cancel();
			timer2 = null;
		}
	}
	@Override
    public void startTimer() {
		if (timer2 != null) {
			timer2.cancel();
			timer2 = null;
		}
		timer2 = new Timer();
		timer2.schedule(new CustomEventTimeoutTask(this), 15000L);
    }
	
}
