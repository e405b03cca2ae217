/*
 * Base class for ad-network adapters. Each instance wraps one Ration and registers itself in a
 * static list when it is constructed. It holds weak references to whichever banner, interstitial
 * or splash core drives it, along with the listeners those cores install. Subclasses implement
 * handle, click and finish, and may override the many empty hooks; showInterstitialAd and
 * startVideo clear the ready flag. Each adapter has at most one java.util.Timer, which startTimer
 * and startFullTimer create and shoutdownTimer cancels, to schedule a TimeoutTask for the adapter.
 * Timeout durations live in static fields, so a value taken from one adapter's ration applies to
 * all adapters afterward.
 */
package com.adsmogo.adapters;

import com.adsmogo.controller.AdsMogoCore;
import com.adsmogo.controller.count.AdsCount;
import com.adsmogo.controller.listener.AdsMogoCoreListener;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.interstitial.AdsMogoInterstitialCloseedListener;
import com.adsmogo.interstitial.AdsMogoInterstitialCore;
import com.adsmogo.interstitial.AdsMogoReadyCoreListener;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.splash.AdsMogoSplashCore;
import com.adsmogo.util.L;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;

public abstract class AdsMogoAdapter {
    /**
     * Integer codes for custom ad formats; CUSTOM_TYPE_BANNER and CUSTOM_TYPE_ICON share the
     * values 1 and 2 with MOGO_TYPE_BANNER and MOGO_TYPE_ICON.
     */
    public static final int CUSTOM_TYPE_BANNER = 1;
    public static final int CUSTOM_TYPE_FULL = 3;
    public static final int CUSTOM_TYPE_GIF = 7;
    public static final int CUSTOM_TYPE_HTML = 6;
    public static final int CUSTOM_TYPE_ICON = 2;
    public static final int MOGO_TYPE_BANNER = 1;
    public static final int MOGO_TYPE_ICON = 2;
    /**
     * Network type codes are sparse and not ordered by name, running from 1 to 99, with
     * NETWORK_TYPE_S2S set apart at 20000.
     */
    public static final int NETWORK_TYPE_4THSCREEN = 13;
    public static final int NETWORK_TYPE_ADARRIVE = 99;
    public static final int NETWORK_TYPE_ADCHINA = 21;
    public static final int NETWORK_TYPE_ADER = 57;
    public static final int NETWORK_TYPE_ADFONIC = 70;
    public static final int NETWORK_TYPE_ADMOB = 1;
    public static final int NETWORK_TYPE_ADMOGO = 10;
    public static final int NETWORK_TYPE_ADSENSE = 14;
    public static final int NETWORK_TYPE_ADTOUCH = 28;
    public static final int NETWORK_TYPE_ADUU = 60;
    public static final int NETWORK_TYPE_ADWO = 33;
    public static final int NETWORK_TYPE_AIRAD = 32;
    public static final int NETWORK_TYPE_ALLYES = 59;
    public static final int NETWORK_TYPE_API = 66;
    public static final int NETWORK_TYPE_APPMEDIA = 36;
    public static final int NETWORK_TYPE_BAIDU = 44;
    public static final int NETWORK_TYPE_CHARBOOST = 74;
    public static final int NETWORK_TYPE_CUSTOM = 9;
    public static final int NETWORK_TYPE_CUSTOM_EVENT_PLATFORM_1 = 81;
    public static final int NETWORK_TYPE_CUSTOM_EVENT_PLATFORM_2 = 82;
    public static final int NETWORK_TYPE_CUSTOM_EVENT_PLATFORM_3 = 83;
    public static final int NETWORK_TYPE_DOMOB = 29;
    public static final int NETWORK_TYPE_DOUBLECLICK = 15;
    public static final int NETWORK_TYPE_EVENT = 17;
    public static final int NETWORK_TYPE_EXCHANGE = 45;
    public static final int NETWORK_TYPE_FRACTAL = 50;
    public static final int NETWORK_TYPE_GENERIC = 16;
    public static final int NETWORK_TYPE_GREYSTRIP = 7;
    public static final int NETWORK_TYPE_GUOMENG = 75;
    public static final int NETWORK_TYPE_HAOBAI = 95;
    public static final int NETWORK_TYPE_INMOBI = 18;
    public static final int NETWORK_TYPE_IZP = 40;
    public static final int NETWORK_TYPE_JUDIAN = 67;
    public static final int NETWORK_TYPE_JUMPTAP = 2;
    public static final int NETWORK_TYPE_LEADBOLT = 89;
    public static final int NETWORK_TYPE_LIVERAIL = 5;
    public static final int NETWORK_TYPE_LMMOB = 46;
    public static final int NETWORK_TYPE_LSENSE = 34;
    public static final int NETWORK_TYPE_MDOTM = 12;
    public static final int NETWORK_TYPE_MEDIALETS = 4;
    public static final int NETWORK_TYPE_MILLENNIAL = 6;
    public static final int NETWORK_TYPE_MIX = 88;
    public static final int NETWORK_TYPE_MOBCLIX = 11;
    public static final int NETWORK_TYPE_MOBFOX = 90;
    public static final int NETWORK_TYPE_MOBISAGE = 31;
    public static final int NETWORK_TYPE_MOBWIN = 53;
    public static final int NETWORK_TYPE_MOGO = 27;
    public static final int NETWORK_TYPE_MOJIVA = 91;
    public static final int NETWORK_TYPE_MOMARK = 69;
    public static final int NETWORK_TYPE_Midi = 63;
    public static final int NETWORK_TYPE_OWBO = 23;
    public static final int NETWORK_TYPE_PINGCOO = 80;
    public static final int NETWORK_TYPE_PREMIUMAD = 48;
    public static final int NETWORK_TYPE_PUNCHBOX = 79;
    public static final int NETWORK_TYPE_QUATTRO = 8;
    public static final int NETWORK_TYPE_RECOMMENDAD = 54;
    public static final int NETWORK_TYPE_S2S = 20000;
    public static final int NETWORK_TYPE_SMAATO = 35;
    public static final int NETWORK_TYPE_SMART = 26;
    public static final int NETWORK_TYPE_UM = 55;
    public static final int NETWORK_TYPE_VIDEOEGG = 3;
    public static final int NETWORK_TYPE_VPON = 30;
    public static final int NETWORK_TYPE_VUNGLE = 92;
    public static final int NETWORK_TYPE_WEIQIAN = 56;
    public static final int NETWORK_TYPE_WINSMEDIA = 52;
    public static final int NETWORK_TYPE_WIYUN = 22;
    public static final int NETWORK_TYPE_WWWUMENG = 62;
    public static final int NETWORK_TYPE_YJF = 77;
    public static final int NETWORK_TYPE_YOUMI = 24;
    public static final int NETWORK_TYPE_ZESTADZ = 20;
    public static final int NETWORK_TYPE_ZHIDIAN = 47;
    /**
     * Public and static, starting at 15000 ms: the constructor overwrites it with any nonzero
     * ration timeOut, so it holds the value from the most recently constructed adapter whose
     * timeOut was nonzero.
     */
    public static int TIMEOUT_TIME = 15000;
    /**
     * Defaults in milliseconds for startFullTimer (15000) and startTimer (8000); a nonzero ration
     * timeOut overwrites each one, and that value stays for every later call on any adapter.
     */
    private static int fullTimeOut = 15000;
    private static int startTimeOut = 8000;
    /**
     * Every constructed adapter is added here and stays strongly referenced until clearCache
     * removes it; the list is a raw ArrayList, so its elements come back as Object.
     */
    public static ArrayList mogoAdapterList = new ArrayList();
    protected AdsCount RIBAdcount;
    protected AdsMogoCoreListener adsMogoCoreListener;
    protected AdsMogoCoreListener adsMogoCorePlayEndListener;
    /**
     * The cores are held weakly so the adapter does not keep them alive; get() on these references
     * can return null once a core is collected, and each field stays null until its setter
     * receives a non-null core.
     */
    public WeakReference adsMogoCoreReference;
    protected AdsMogoInterstitialCloseedListener adsMogoInterstitialCloseedListener;
    protected WeakReference adsMogoInterstitialCoreReference;
    public AdsMogoReadyCoreListener adsMogoReadyCoreListener;
    protected WeakReference adsmogosplashCoreReference;
    /**
     * Final, so the config passed to the constructor can never be replaced; it is also held
     * weakly.
     */
    public final WeakReference adsMogoConfigInterfaceReference;
    private Ration ration = null;
    /**
     * Cleared by showInterstitialAd and startVideo; setReadyed is the only place that sets it.
     */
    private boolean readyed = false;
    private boolean s2s = false;
    private boolean supportLoad = true;
    /**
     * Null when no timeout is pending; startTimer(int) cancels the old Timer before making a new
     * one, so there is at most one per adapter.
     */
    private Timer timer;

    /**
     * ration must be non-null because its timeOut is read here. A timeOut of 0 leaves TIMEOUT_TIME
     * unchanged; for example, a ration with timeOut 5000 sets TIMEOUT_TIME to 5000 for all
     * adapters.
     */
    public AdsMogoAdapter(AdsMogoConfigInterface adsMogoConfigInterface, Ration ration) {
        this.adsMogoConfigInterfaceReference = new WeakReference<AdsMogoConfigInterface>(adsMogoConfigInterface);
        this.ration = ration;
        if (mogoAdapterList != null) {
            mogoAdapterList.add(this);
        }
        if (ration.timeOut != 0) {
            TIMEOUT_TIME = ration.timeOut;
        }
    }

    public void PauseVideo() {
    }

    public void ResumeVideo() {
    }

    /**
     * Removes this adapter from the static registry; until this is called, the list keeps the
     * adapter reachable.
     */
    public void clearCache() {
        if (mogoAdapterList != null) {
            mogoAdapterList.remove(this);
        }
    }

    public abstract Ration click();

    /**
     * Shallow copy through Object.clone: the copy shares the ration, listeners, references and
     * timer with the original and is not added to mogoAdapterList. Returns null if the runtime
     * class does not implement Cloneable, because Object.clone then throws
     * CloneNotSupportedException.
     */
    @Override
    public Object clone() {
        try {
            AdsMogoAdapter adsMogoAdapter = (AdsMogoAdapter)super.clone();
            return adsMogoAdapter;
        }
        catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Only logs the ration type when the adapter is finalized; it releases nothing.
     */
    @Override
    protected void finalize() {
        L.v("AdsMOGO SDK", "AdsMogoAdapter finalize,type:" + this.getRation().type);
    }

    public abstract void finish();

    public WeakReference getAdsMogoCore() {
        return this.adsMogoCoreReference;
    }

    public AdsMogoCoreListener getAdsMogoCoreListener() {
        return this.adsMogoCoreListener;
    }

    public AdsMogoCoreListener getAdsMogoCorePlayEndListener() {
        return this.adsMogoCorePlayEndListener;
    }

    public AdsMogoInterstitialCloseedListener getAdsMogoInterstitialCloseedListener() {
        return this.adsMogoInterstitialCloseedListener;
    }

    public WeakReference getAdsMogoInterstitialCore() {
        return this.adsMogoInterstitialCoreReference;
    }

    public AdsMogoReadyCoreListener getAdsMogoReadyCoreListener() {
        return this.adsMogoReadyCoreListener;
    }

    public WeakReference getAdsMogoSplashCore() {
        return this.adsmogosplashCoreReference;
    }

    public Ration getRation() {
        return this.ration;
    }

    public abstract void handle();

    public boolean isReadyed() {
        return this.readyed;
    }

    public boolean isS2s() {
        return this.s2s;
    }

    public boolean isSupportLoad() {
        return this.supportLoad;
    }

    public void onInterstitialVideoEndSendResult() {
    }

    public void onInterstitialVideoSendClick() {
    }

    public void onInterstitialVideoSendCloseed() {
    }

    public void onInterstitialVideoSendResult(boolean bl) {
    }

    public void onPageComplete() {
    }

    public void requestTimeOut() {
    }

    public void sendMogoCloseed() {
    }

    public void setAdCount(AdsCount adsCount) {
        this.RIBAdcount = adsCount;
    }

    /**
     * A null argument is ignored and keeps any earlier reference instead of clearing it; the
     * interstitial and splash setters behave the same way.
     */
    public void setAdsMogoCore(AdsMogoCore adsMogoCore) {
        if (adsMogoCore != null) {
            this.adsMogoCoreReference = new WeakReference<AdsMogoCore>(adsMogoCore);
        }
    }

    public void setAdsMogoCoreListener(AdsMogoCoreListener adsMogoCoreListener) {
        this.adsMogoCoreListener = adsMogoCoreListener;
    }

    public void setAdsMogoCorePlayEndListener(AdsMogoCoreListener adsMogoCoreListener) {
        this.adsMogoCorePlayEndListener = adsMogoCoreListener;
    }

    public void setAdsMogoInterstitialCloseedListener(AdsMogoInterstitialCloseedListener adsMogoInterstitialCloseedListener) {
        this.adsMogoInterstitialCloseedListener = adsMogoInterstitialCloseedListener;
    }

    public void setAdsMogoInterstitialCore(AdsMogoInterstitialCore adsMogoInterstitialCore) {
        if (adsMogoInterstitialCore != null) {
            this.adsMogoInterstitialCoreReference = new WeakReference<AdsMogoInterstitialCore>(adsMogoInterstitialCore);
        }
    }

    public void setAdsMogoReadyCoreListener(AdsMogoReadyCoreListener adsMogoReadyCoreListener) {
        this.adsMogoReadyCoreListener = adsMogoReadyCoreListener;
    }

    public void setAdsMogoSplashCore(AdsMogoSplashCore adsMogoSplashCore) {
        if (adsMogoSplashCore != null) {
            this.adsmogosplashCoreReference = new WeakReference<AdsMogoSplashCore>(adsMogoSplashCore);
        }
    }

    public void setRation(Ration ration) {
        this.ration = ration;
    }

    public void setReadyed(boolean bl) {
        this.readyed = bl;
    }

    public void setS2s(boolean bl) {
        this.s2s = bl;
    }

    public void setSupportLoad(boolean bl) {
        this.supportLoad = bl;
    }

    /**
     * Cancels any pending timeout and nulls the field so that a later startTimer builds a fresh
     * Timer, since a cancelled Timer cannot be rescheduled. With no timer set, it only logs.
     */
    public void shoutdownTimer() {
        L.i("AdsMOGO SDK", "shoutdownTimer");
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
    }

    public void showInterstitialAd() {
        this.setReadyed(false);
    }

    /**
     * Uses the ration's timeOut when it is nonzero and stores it in the static fullTimeOut, so a
     * later adapter whose ration has timeOut 0 inherits that value instead of the 15000 default.
     */
    public void startFullTimer() {
        if (this.getRation().timeOut != 0) {
            fullTimeOut = this.getRation().timeOut;
        }
        this.startTimer(fullTimeOut);
    }

    /**
     * Same as startFullTimer, but uses the shared startTimeOut, whose default is 8000 ms.
     */
    public void startTimer() {
        if (this.getRation().timeOut != 0) {
            startTimeOut = this.getRation().timeOut;
        }
        this.startTimer(startTimeOut);
    }

    /**
     * A negative delay is logged and ignored and leaves any running timer in place; a delay of
     * zero schedules the task at once. Any earlier timer is cancelled first, so only the last
     * scheduled TimeoutTask can run. For example, startTimer(8000) schedules one TimeoutTask for
     * this adapter 8000 ms later.
     */
    public void startTimer(int n) {
        L.i("AdsMOGO SDK", "startTimer time:" + n);
        if (n < 0) {
            L.e("AdsMOGO SDK", "startTimer time < 0");
            return;
        }
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        // Each call creates a new Timer with its own background thread, because a cancelled Timer
        // cannot accept tasks.
        this.timer = new Timer();
        this.timer.schedule(new TimeoutTask(this), (long)n);
    }

    public void startVideo() {
        this.setReadyed(false);
    }
}
