/*
 * Stand-in for the ad-mediation SDK's ad-network chooser (lost). The stand-in service holds no
 * networks, so there is never a ration to choose.
 */
package com.adsmogo.controller;

import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.model.obj.Ration;

public class RationManager {
	public RationManager(AdsMogoConfigCenter configCenter) {
	}

	public boolean hasRations() {
		return false;
	}

	public Ration getNextRation(boolean isDefaultRotate) {
		return null;
	}
}
