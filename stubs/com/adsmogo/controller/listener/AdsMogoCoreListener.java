/*
 * Stand-in for the ad-mediation SDK's adapter-to-core callback interface (lost), as the
 * interstitial core implements it.
 */
package com.adsmogo.controller.listener;

import android.view.ViewGroup;

import com.adsmogo.model.obj.Ration;

public interface AdsMogoCoreListener {
	public void requestAdSuccess(ViewGroup adView, int compress);

	public void requestAdSuccess(ViewGroup adView, int compress, int imgWidth, int imgHeight);

	public void requestAdFail(ViewGroup adView);

	public void countClick(Ration ration);

	public void playEnd();
}
