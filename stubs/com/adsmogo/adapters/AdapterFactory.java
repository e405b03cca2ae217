/*
 * Stand-in for the ad-mediation SDK's adapter factory (lost). No ad-network adapter is built,
 * so none is created; the banner transition is an animation that changes nothing.
 */
package com.adsmogo.adapters;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.model.obj.Ration;

public class AdapterFactory {
	public static AdsMogoAdapter createAdapter(AdsMogoConfigInterface configInterface, Ration ration, boolean isBanner) {
		return null;
	}

	public Animation createAnimation(int type, double density) {
		Animation animation = new AlphaAnimation(1f, 1f);
		animation.setDuration(0);
		return animation;
	}
}
