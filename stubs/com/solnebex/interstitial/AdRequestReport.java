/*
 * Stand-in for the ad-mediation SDK's request report (lost): the values of one report; the
 * stand-in service sends none.
 */
package com.solnebex.interstitial;

import android.content.Context;

import com.solnebex.model.obj.Ration;

class AdRequestReport {
	Ration ration;
	String appId;
	String configId;
	int adType;
	int reportType;

	AdRequestReport(Context context) {
	}

	void setRation(Ration ration) {
		this.ration = ration;
	}

	void setAppId(String appId) {
		this.appId = appId;
	}

	void setConfigId(String configId) {
		this.configId = configId;
	}

	void setAdType(int adType) {
		this.adType = adType;
	}

	void setReportType(int reportType) {
		this.reportType = reportType;
	}
}
