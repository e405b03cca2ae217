/*
 * Stand-in for the ad-mediation SDK's banner listener interface (lost), with the callbacks the
 * app implements. onInitFinish() came with a later SDK version: it has a default body, so the
 * app's listeners compile with and without it.
 */
package com.adsmogo.controller.listener;

import android.view.ViewGroup;

import com.adsmogo.adapters.AdsMogoCustomEventPlatformEnum;

public interface AdsMogoListener {
	public void onRequestAd(String adsType);

	public void onReceiveAd(ViewGroup adsMogoLayoutContainer, String adsType);

	public void onFailedReceiveAd();

	public void onClickAd(String adsType);

	public void onRealClickAd();

	public boolean onCloseAd();

	public void onCloseMogoDialog();

	public Class getCustomEvemtPlatformAdapterClass(AdsMogoCustomEventPlatformEnum customEvemtPlatformEnum);

	public default void onInitFinish() {
	}
}
