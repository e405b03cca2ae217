/*
 * Stand-in for the ad-mediation SDK's banner rotation core (lost). The stand-in service never
 * starts a rotation: the core only keeps its state and listener.
 */
package com.adsmogo.controller;

import com.adsmogo.controller.listener.AdsMogoListener;

public class AdsMogoCore {
	public boolean isStop = true;
	private AdsMogoListener adsMogoListener;

	public void stop() {
		isStop = true;
	}

	public void destroy() {
		stop();
		adsMogoListener = null;
	}

	public void onAdTouched() {
	}

	public AdsMogoListener getAdsMogoListener() {
		return adsMogoListener;
	}

	public void setAdsMogoListener(AdsMogoListener adsMogoListener) {
		this.adsMogoListener = adsMogoListener;
	}
}
