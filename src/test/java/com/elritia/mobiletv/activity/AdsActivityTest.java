/*
 * Checks that a screen built on AdsActivity puts its banner into the layout's ads container and
 * wires itself in as the banner's listener. It then checks that, once the banner's scheduled work
 * and the main looper have run, the banner holds no config, shows no views and calls the listener
 * zero times.
 */
package com.elritia.mobiletv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elritia.mobiletv.R;
import com.adsmogo.adview.AdsMogoLayout;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AdsActivityTest
{
    /** A screen built on AdsActivity as the search and detail screens are. */
    public static class BannerScreen extends AdsActivity
    {
	/**
	 * Counts every listener call of all three kinds, and the test expects it to stay at 0.
	 */
	int callbacks;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.teleplay_search);
	    // Called after setContentView, so the layout holding R.id.ads exists when the banner is
	    // placed.
	    initAd(this);
	}

	@Override
	public void onRequestAd(String adsType)
	{
	    callbacks++;
	}

	@Override
	public void onReceiveAd(ViewGroup container, String adsType)
	{
	    callbacks++;
	}

	@Override
	public void onFailedReceiveAd()
	{
	    callbacks++;
	}
    }

    @Test
    public void bannerSitsInTheAdsContainerAndFetchesNothing() throws Exception
    {
	BannerScreen screen = Robolectric.buildActivity(BannerScreen.class).setup().get();
	LinearLayout ads = (LinearLayout) screen.findViewById(R.id.ads);
	assertEquals(1, ads.getChildCount());
	AdsMogoLayout banner = (AdsMogoLayout) ads.getChildAt(0);
	assertSame(screen.adsMogoLayout, banner);
	assertSame(screen, banner.getAdsMogoListener());
	assertTrue(banner.isOtherSizes);

	// let the banner's init task and the posted work run
	final CountDownLatch ran = new CountDownLatch(1);
	// A zero-delay task queued on the banner's own scheduler, whose latch shows the scheduler has
	// reached it.
	banner.getScheduler().schedule(new Runnable() {
	    public void run()
	    {
		ran.countDown();
	    }
	}, 0, TimeUnit.SECONDS);
	// await gives up after 5 s; idleMainLooper then runs whatever that work posted to the main
	// thread.
	assertTrue(ran.await(5, TimeUnit.SECONDS));
	ShadowLooper.idleMainLooper();

	// No config center, no child views and no callbacks means no ad was fetched or shown.
	assertNull(banner.getAdsMogoConfigCenter());
	assertEquals(0, banner.getChildCount());
	assertEquals(0, screen.callbacks);
    }
}
