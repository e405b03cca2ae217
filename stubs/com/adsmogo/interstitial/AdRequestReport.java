/*
 * Stand-in for the ad-mediation SDK's request report (lost): takes the values of one report; the
 * stand-in service sends none, so it keeps none.
 */
package com.adsmogo.interstitial;

import android.content.Context;

import com.adsmogo.model.obj.Ration;

class AdRequestReport {
	AdRequestReport(Context context) {
	}

	void setRation(Ration ration) {
	}

	void setAppId(String appId) {
	}

	void setConfigId(String configId) {
	}

	void setAdType(int adType) {
	}

	void setReportType(int reportType) {
	}
}
