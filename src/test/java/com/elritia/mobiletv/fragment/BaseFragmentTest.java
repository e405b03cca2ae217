/*
 * Checks a BaseFragment subclass that calls initAd and then initInterstitial from onCreateView.
 * Once it is attached, the inflated page's ads container must hold exactly one child, the
 * fragment's AdsMogoLayout, with the fragment as its listener. The shared interstitial manager
 * must also report no default interstitial.
 */
package com.elritia.mobiletv.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elritia.mobiletv.R;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.interstitial.AdsMogoInterstitialManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest
{
    /** A page that sets up its banner and the interstitial as the live TV tab does. */
    public static class BannerPage extends BaseFragment
    {
	/**
	 * Kept so the test can reach the ads container once the fragment is attached.
	 */
	View page;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
	    // Inflated without a parent; the fragment manager attaches the returned view.
	    page = inflater.inflate(R.layout.arealive_tab, null);
	    initAd(getActivity(), page);
	    initInterstitial();
	    return page;
	}
    }

    @Test
    public void pageBannerGoesIntoItsOwnAdsContainerAndNoInterstitialIsReady()
    {
	FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
	BannerPage fragment = new BannerPage();
	// executePendingTransactions runs onCreateView at once, and idling the main looper lets posted
	// work finish before the checks.
	host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
	host.getSupportFragmentManager().executePendingTransactions();
	ShadowLooper.idleMainLooper();

	LinearLayout ads = (LinearLayout) fragment.page.findViewById(R.id.ads);
	assertEquals(1, ads.getChildCount());
	assertSame(fragment.adsMogoLayout, ads.getChildAt(0));
	assertSame(fragment, ((AdsMogoLayout) ads.getChildAt(0)).getAdsMogoListener());
	assertFalse(AdsMogoInterstitialManager.shareInstance().containDefaultInterstitia());
    }
}
