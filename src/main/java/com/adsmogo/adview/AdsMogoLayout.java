/*
 * Hosts a banner ad inside a RelativeLayout and starts or stops the rotation core from the window
 * and visibility state. Construction records weak references and schedules an InitAdTask. When
 * configuration arrives, isReadyLoadAd sets the last of four flags. Each focus, visibility or
 * config change then re-runs changeAdViewState, which posts a ShowAdRunnable when all four flags
 * are true and otherwise stops the core. addAdView swaps in the delivered ad view and, when the
 * config enables closing, lays a close button over it. onInterceptTouchEvent watches taps on that
 * button.
 */
package com.adsmogo.adview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.adsmogo.adapters.AdapterFactory;
import com.adsmogo.controller.AdsMogoCore;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.controller.listener.AdsMogoListener;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.model.obj.Extra;
import com.adsmogo.util.AdsMogoScreenCalc;
import com.adsmogo.util.CacheCleaner;
import com.adsmogo.util.L;
import com.adsmogo.util.RepeatCheck;
import com.adsmogo.util.TaskScheduler;

import java.lang.ref.WeakReference;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * Both a view and the AdsMogoConfigInterface the tasks use to reach its handler, scheduler, config
 * and activity.
 */
public class AdsMogoLayout extends RelativeLayout implements
		AdsMogoConfigInterface {
	/* 首次展现广告标识符 */
	private static boolean firstLoad = true;
	/* 广告是否可用标识符 */
	private static boolean allAdEnabled = true;
	
	/** 广告轮询器 */
	AdsMogoCore adsMogoCore;
	/**
	 * Created once in initAnimation and then reused for every new animation.
	 */
	AnimationEndListener animationListener;
	/**
	 * Bitmap for the close button; addAdView adds no close button while it is null.
	 */
	BitmapDrawable closeDrawable;

	/** 广告配置信息 */
	public AdsMogoConfigCenter configCenter;

	Button closeButton = null;
	/**
	 * Built on first use and then kept, so the ad type seen first fixes the close button
	 * placement.
	 */
	RelativeLayout.LayoutParams closeButtonParams = null;
	/**
	 * Wrapper added to the parent over the ad; addAdView removes and rebuilds it on each swap.
	 */
	RelativeLayout closeButtonLayout = null;
	AdsMogoListener adsMogoListener;
	private Animation animation;
	private RelativeLayout.LayoutParams adLayoutParams = null;

	public WeakReference activityReference;

	public WeakReference adsMogoLayoutReference;

	/**
	 * Points at this layout itself, so ad views are placed directly inside it.
	 */
	public WeakReference superViewReference;

	/* 窗口可见性 */
	private boolean windowVisibilityFlag = false;
	/* 窗口显示状态 */
	private boolean windowFocusChangedFlag = true;
	/* 广告View可见性 */
	private boolean adViewVisibilityFlag = true;

	/**
	 * Set only by isReadyLoadAd; until then changeAdViewState never starts the core.
	 */
	private boolean getInfoFinishFlag = false;

	
	/**
	 * Bound to the looper of the thread that builds the layout, so posted ShowAdRunnables run on
	 * that thread.
	 */
	public final Handler handler = new Handler();

	public final TaskScheduler scheduler = new TaskScheduler();

	/* 广告可用标识符 */
	private boolean adEnabled = true;

	/* 下载时是否显示对话框 */
	public boolean downloadIsShowDialog = false;

	/**
	 * Tracks the last value given to setCloseButtonVisibility; touch handling ignores the close
	 * area while this is false.
	 */
	private boolean closeButtonVisible = true;

	/* whether ad sizes other than the standard banner are allowed */
	public boolean isOtherSizes;

	/**
	 * Uses ad type 2 through initAd.
	 */
	public AdsMogoLayout(Activity activity, String appId) {
		super(activity);
		initAd(activity, appId, 2, false);
	}

	public AdsMogoLayout(Activity activity, String appId, int keyAdType) {
		super(activity);
		initAd(activity, appId, keyAdType, false);
	}

	public AdsMogoLayout(Activity activity, String appId, int keyAdType,
			int keyAdTypeSwitch, boolean showCloseButton) {
		// Unlike the other constructors, this one passes quality 16 and the caller's close button
		// and switch arguments.
		super(activity);
		initAdWithOptions(activity, appId,
				16, false,
				keyAdType, keyAdTypeSwitch, showCloseButton);
	}

	/**
	 * Inflation path: the app id is read from the XML attributes, and the context must be an
	 * Activity or the ad is never set up.
	 */
	public AdsMogoLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		String appId = attrs.getAttributeValue(
				"http://www.adsmogo.com", "appid");
		if (TextUtils.isEmpty(appId)) {
			L.e("AdsMOGO SDK", "You forget input appId for xml type!!");
		}
		try {
			initAd((Activity) context, appId, 2, false);
		} catch (ClassCastException e) {
			L.e("AdsMOGO SDK", "Use inflater Must be in Activity", e);
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "init error", e);
		}
	}

	/**
	 * The keyAdTypeSwitch argument is dropped and 0 is passed instead.
	 */
	private void initAd(Activity activity, String appId, int keyAdType,
			boolean keyAdTypeSwitch) {
		// The quality and close-button arguments are replaced by fixed values here.
		initAdWithOptions(activity, appId,
				2,false,keyAdType, 0,true);
	}

	private void initAdWithOptions(Activity activity, String appId,
			int quailty, boolean enableRoate, int keyAdType,
			int keyAdTypeSwitch, boolean showCloseButton) {

		// The static switch is checked once here; later changes to it do not update layouts that
		// already exist.
		if (isAllADEnable()) {
			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.GONE);
		}
		L.d("AdsMOGO SDK", "Welcome to use Mogo SDK "
				+ "1.3.9" + "\nYour appId is " + appId);
		adsMogoLayoutReference = new WeakReference(this);
		superViewReference = new WeakReference(this);
		activityReference = new WeakReference(activity);
		InitAdTask initAdTask = new InitAdTask(this, this, activity, appId,
				quailty, enableRoate, keyAdType, keyAdTypeSwitch,
				showCloseButton);
		// Zero delay, so setup starts as soon as the scheduler runs it, off the constructor's call
		// path.
		scheduler.schedule(initAdTask, 0, TimeUnit.SECONDS);
	}

	/* 读取已安装应用列表 */
	final void loadInstalledApps() {
		Context context = (Context) activityReference.get();
		if (context != null) {
			RepeatCheck.getInstalledApps(context);
		}
	}

	/**
	 * Static, so it empties the config cache shared by every layout, not just this one.
	 */
	public static void clear() {
		L.d("AdsMOGO SDK", "cache Is Cleaning");
		if (AdsMogoConfigCenter.configCache != null
				&& AdsMogoConfigCenter.configCache.isEmpty() == false) {
			AdsMogoConfigCenter.configCache.clear();
		}
		CacheCleaner.clearCache();
	}

	/**
	 * Called from every flag change. Example: focus true, window visible, view visible, config
	 * loaded and core stopped means a ShowAdRunnable is posted. If any flag is false, a running
	 * core is stopped.
	 */
	final void changeAdViewState() {
		L.d("AdsMOGO SDK", "AdsMogoLayout changeAdviewState");
		L.d("AdsMOGO SDK", "windowFocusChangedFlag>" + windowFocusChangedFlag
				+ "<windowVisibilityFlag>" + windowVisibilityFlag+ "<adViewVisibilityFlag>" + adViewVisibilityFlag + "<getInfoFinishFlag>"
				+ getInfoFinishFlag + "<adsMogoCore>" + adsMogoCore);
		if (adsMogoCore != null) {
			L.d("AdsMOGO SDK", "AdsMogoLayout isStop " + adsMogoCore.isStop);
		}
		if (windowFocusChangedFlag && windowVisibilityFlag
				&& adViewVisibilityFlag && getInfoFinishFlag) {
			// Skips posting while a core is running, so repeated calls with all flags set don't
			// start a second rotation.
			if (adsMogoCore == null || (adsMogoCore != null && adsMogoCore.isStop)) {
				handler.post(new ShowAdRunnable(this));
			}
		} else {
			if (adsMogoCore != null) {
				adsMogoCore.stop();
			}
		}
	}

	public static boolean isAllADEnable() {
		return allAdEnabled;
	}

	public static void setAllADEnable(boolean isAllADEnable) {
		AdsMogoLayout.allAdEnabled = isAllADEnable;
	}

	/**
	 * Runs a RefreshAdTask on the scheduler with zero delay.
	 */
	public final void refreshEveryThirtyMinutes() {
		L.d("AdsMOGO SDK", "banner thirtyMinutesRefresh");
		RefreshAdTask refreshVideoAdTask = new RefreshAdTask(this);
		scheduler.schedule(refreshVideoAdTask, 0, TimeUnit.SECONDS);
	}

	/**
	 * 将广告添加至窗口上
	 * 
	 * @param localView
	 * @param width
	 * @param height
	 */
	public final void addAdView(ViewGroup localView, int width, int height) {
		// The parent is this layout; nothing is done once the reference is cleared.
		RelativeLayout sv = (RelativeLayout) superViewReference.get();
		if (sv != null) {
			if (closeButtonLayout != null) {
				// now, we remove the close button from the mogo adview.
				sv.removeView(closeButtonLayout);
			}
			// Widths or heights of -3 or less mean the view was already added elsewhere. This
			// branch keeps only the newest child. Example: with 3 children, index 0 is removed
			// twice, leaving the last one.
			if (width <= -3 || height <= -3) {
				int count = sv.getChildCount();

				if (count > 1) {
					for (int i = 0; i < (count - 1); i++) {
						sv.removeViewAt(0);
					}
				}
			} else {
				// Otherwise the old views are cleared and the new view is centred at the given
				// size.
				sv.removeAllViews();

				RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(
						width, height);
				localLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
				sv.addView(localView, localLayoutParams);
			}

			if (localView != null) {
				localView.startAnimation(animation);
			}
			L.d("AdsMOGO SDK", "Added subview");
			Extra extra = configCenter.adsMogoConfigDataList
					.getCurConfigData().getExtra();
			// A close button is added only when the current config has closeAdOn 1 and the ad type
			// is 2 or 16.
			if ((extra.closeAdOn == 1 && configCenter.getAdType() == 2)
					|| (extra.closeAdOn == 1 && configCenter.getAdType() == 16)) {

				// Locate the Activity through its weak reference
				Activity activity = (Activity) activityReference.get();
				if (activity == null || closeDrawable == null
						|| localView == null || sv == null) {
					return;
				}

				// Now we want to compute the layout for our close button:
				// fall back to the laid-out, then the measured size of the ad view
				int useSize = 1;
				// Falls back from the given size to the laid-out size, then to the measured size.
				// A size counts as usable only above 100 wide and 20 high, as with 320 by 50.
				if (width <= 100 || height <= 20) {
					width = localView.getWidth();
					height = localView.getHeight();
					if (width <= 100 || height <= 20) {
						width = localView.getMeasuredWidth();
						height = localView.getMeasuredHeight();
					}
				}

				if (width > 100 && height > 20) {
					// use the given or measured height and width for layout
					// and center the content.
					adLayoutParams = null;
					// With a usable size, the overlay matches the ad's box and is centred on it.
					adLayoutParams = new RelativeLayout.LayoutParams(width,
							height);
					adLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
				} else {
					// use match parent and wrap content
					localView.setId(10001);
					// Without a usable size, the overlay fills the width and aligns right with the
					// ad, found through id 10001.
					adLayoutParams = null;
					adLayoutParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					// we use two things here, one to center the content, second
					// to align with the right edge of the ad view
					adLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
					adLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, 10001);
					useSize = 0;
				}

				if (closeButtonLayout != null) {
					if (closeButton != null) {
						closeButtonLayout.removeView(closeButton);
					}
				}
				// useSize 1 builds a plain layout holding the shared button. useSize 0 uses a
				// CloseLayoutTask instead.
				if (useSize != 0) {
					closeButtonLayout = null;
					closeButtonLayout = new RelativeLayout(activity);

					if (closeButtonParams == null) {
						// Type 2 puts the button at the right, vertically centred with a 10 pixel
						// right margin. Type 16 puts it at the top right with no margin.
						if (configCenter.getAdType() == 2) {
							Bitmap bm = closeDrawable.getBitmap();
							closeButtonParams = new RelativeLayout.LayoutParams(
									bm.getWidth(), bm.getHeight());
							closeButtonParams.addRule(
									RelativeLayout.ALIGN_PARENT_RIGHT, -1);
							closeButtonParams.addRule(
									RelativeLayout.CENTER_VERTICAL);
							closeButtonParams.setMargins(0, 0, 10, 0);
						} else if (configCenter.getAdType() == 16) {
							Bitmap bm = closeDrawable.getBitmap();
							closeButtonParams = new RelativeLayout.LayoutParams(
									bm.getWidth(), bm.getHeight());
							closeButtonParams.addRule(
									RelativeLayout.ALIGN_PARENT_RIGHT, -1);
							closeButtonParams.setMargins(0, 0, 0, 0);
						}
					}
					if (closeButton == null) {
						closeButton = null;
						closeButton = new Button(activity);
						closeButton.setBackgroundDrawable(closeDrawable);
					} else {
						// A reused button must be detached from its old wrapper before it can be
						// added to the new one.
						ViewParent parent = closeButton.getParent();
						if (parent != null) {
							((RelativeLayout) parent).removeAllViews();
						}
					}
					closeButtonLayout.addView(closeButton, closeButtonParams);
				} else {
					closeButtonLayout = null;
					closeButtonLayout = new CloseLayoutTask(this, activity,
							localView,activity,sv);
				}
				sv.addView(closeButtonLayout, adLayoutParams);
				// Also resets closeButtonVisible so touch handling sees the button again.
				setCloseButtonVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void addMogoView(ViewGroup localView,
			RelativeLayout.LayoutParams localLayoutParams) {
		addView(localView, localLayoutParams);
	}

	/**
	 * Needs configCenter and the activity; it reads the current config's transition type.
	 */
	public final void initAnimation() {
		AdapterFactory af = new AdapterFactory();
		int type = configCenter.adsMogoConfigDataList.getCurConfigData().getExtra().transition;
		// 添加随机效果
		if (type == 8) {
			// Type 8 picks a random transition. Example: nextInt gives 12, 12 % 5 is 2, plus 3
			// gives type 5.
			type = Math.abs(new Random().nextInt()) % 5 + 3;
		}
		animation = af.createAnimation(type, AdsMogoScreenCalc
				.getDensity((Activity) activityReference.get()));
		if (animationListener == null) {
			animationListener = new AnimationEndListener(this);
		}
		animation.setAnimationListener(animationListener);
	}

	public final void closeMogoDialog() {
		if (adsMogoListener != null) {
			adsMogoListener.onCloseMogoDialog();
		}
	}

	/**
	 * Shuts the scheduler down, so tasks cannot be scheduled on it afterwards. The core is
	 * destroyed and cleared.
	 */
	public void clearThread() {
		L.d("AdsMOGO SDK", "Thread Is Cleaning");
		if (scheduler != null) {
			scheduler.clearTasks();
			scheduler.shutdown();
		}
		if (adsMogoCore != null) {
			adsMogoCore.destroy();
			adsMogoCore = null;
		}
	}

	public final AdsMogoListener getAdsMogoListener() {
		return adsMogoListener;
	}

	@Override
	public WeakReference getActivityReference() {
		return activityReference;
	}

	@Override
	public AdsMogoConfigCenter getAdsMogoConfigCenter() {
		return configCenter;
	}

	@Override
	public boolean getDownloadIsShowDialog() {
		return downloadIsShowDialog;
	}

	@Override
	public Handler getHandler() {
		return handler;
	}

	@Override
	public TaskScheduler getScheduler() {
		return scheduler;
	}

	public boolean isADEnable() {
		return adEnabled;
	}

	@Override
	public boolean isGetinfoRefresh() {
		// True only while this layout and its activity are both alive and the activity isn't
		// finishing. Any exception counts as false.
		boolean isRufresh = false;
		try {
			if (adsMogoLayoutReference != null
					&& adsMogoLayoutReference.get() != null
					&& activityReference != null
					&& activityReference.get() != null
					&& !((Activity) activityReference.get()).isFinishing()) {
				isRufresh = true;
			}
		} catch (Exception e) {
			isRufresh = false;
		}
		return isRufresh;
	}

	@Override
	public void isReadyLoadAd() {
		L.i("AdsMOGO SDK", "getInfo finish");
		// firstLoad is static, so only the first layout in the process to finish config schedules
		// a LoadAdRunable.
		if (firstLoad) {
			firstLoad = false;
			LoadAdRunable LoadAdTask = new LoadAdRunable(this, this);
			scheduler.schedule(LoadAdTask, 0, TimeUnit.SECONDS);
		}
		// Must be set before changeAdViewState so the start check can pass.
		getInfoFinishFlag = true;
		changeAdViewState();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			AdsMogoLayout adsMogoLayout = null;
			Extra extra = null;
			if (adsMogoLayoutReference != null) {
				try {
					adsMogoLayout = (AdsMogoLayout) adsMogoLayoutReference
							.get();
					if (adsMogoLayout != null) {
						extra = adsMogoLayout.configCenter.adsMogoConfigDataList
								.getCurConfigData().getExtra();
					}
				} catch (Exception e) {
					extra = null;
				}
			}

			if (extra != null && adsMogoLayout != null
					&& extra.closeAdOn == 1 && closeButtonVisible
					&& closeButton != null) {
				// Both rects are global. Subtracting the layout's origin gives the button's box in
				// this layout's coordinates, which is what getX and getY use. Example: button left
				// 290 with layout left 0 gives left 290; button top 110 with layout top 100 gives
				// top 10.
				Rect localRect = new Rect();
				closeButton.getGlobalVisibleRect(localRect);
				Rect localRectRoot = new Rect();
				adsMogoLayout.getGlobalVisibleRect(localRectRoot);
				float top = localRect.top - localRectRoot.top;
				float bottom = localRect.bottom - localRectRoot.top;
				float left = localRect.left - localRectRoot.left;
				float right = localRect.right - localRectRoot.left;

				float x = ev.getX();
				float y = ev.getY();

				if (y >= top && y <= bottom && x >= left && x <= right) {
					// A listener returning true handles the close itself; otherwise the layout is
					// hidden, which through setVisibility also stops the core.
					boolean closeAd = false;
					if (adsMogoListener != null) {
						closeAd = adsMogoListener.onCloseAd();
					}
					if (!closeAd) {
						// 如果未拦截则关闭广告
						adsMogoLayout.setVisibility(GONE);
					}
					// A tap on the close area returns early, so it is not reported to the core as
					// an ad touch. The event is never consumed here.
					return super.onInterceptTouchEvent(ev);
				}
			}

			// Any other press while the core is running is reported as an ad touch.
			if (adsMogoCore != null && !adsMogoCore.isStop) {
				adsMogoCore.onAdTouched();
			}

		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		windowFocusChangedFlag = hasWindowFocus;
		changeAdViewState();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		// Any value other than VISIBLE, INVISIBLE as well as GONE, counts as not visible.
		windowVisibilityFlag = (visibility == View.VISIBLE);
		changeAdViewState();
	}

	public void setADEnable(boolean adEnabled) {
		this.adEnabled = adEnabled;
		if (adEnabled) {
			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.GONE);
		}
	}

	public void setAdsMogoListener(AdsMogoListener adsMogoListener) {
		this.adsMogoListener = adsMogoListener;
		// Passed to the core only when the core has no listener yet; before the core exists, it is
		// only stored here.
		if (adsMogoCore != null && adsMogoCore.getAdsMogoListener() == null) {
			adsMogoCore.setAdsMogoListener(adsMogoListener);
		}
	}

	@Override
	public void setCloseButtonVisibility(int visibility) {
		// Without a button, neither the view nor closeButtonVisible changes.
		if (closeButton != null) {
			closeButton.setVisibility(visibility);
			if (visibility == View.VISIBLE) {
				closeButtonVisible = true;
			} else {
				closeButtonVisible = false;
			}
		}
	}

	@Override
	public void setVisibility(int visibility) {
		L.d("AdsMOGO SDK", "adsmogoLayout setVisibility" + visibility);
		// The flag is updated and the core started or stopped before the view's own visibility
		// changes.
		adViewVisibilityFlag = (visibility == View.VISIBLE);
		changeAdViewState();
		super.setVisibility(visibility);
	}
}
