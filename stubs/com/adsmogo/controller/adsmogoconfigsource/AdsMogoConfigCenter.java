/*
 * Stand-in for the ad-mediation SDK's per-appId configuration (lost; the real one is fetched
 * from the SDK's server). It holds a banner default and no networks.
 */
package com.adsmogo.controller.adsmogoconfigsource;

import com.adsmogo.model.obj.Extra;

import java.util.HashMap;
import java.util.Map;

public class AdsMogoConfigCenter {
	public static Map configCache = new HashMap();

	public AdsMogoConfigDataList adsMogoConfigDataList = new AdsMogoConfigDataList();
	private String appid = "";
	// as the callers read it: 2 banner, 128 interstitial, 8 video
	private int adType = 2;
	private boolean rotate = false;

	public String getAppid() {
		return appid;
	}

	public int getAdType() {
		return adType;
	}

	public boolean isRotate() {
		return rotate;
	}

	public static class AdsMogoConfigDataList {
		private final AdsMogoConfigData curConfigData = new AdsMogoConfigData();

		public AdsMogoConfigData getCurConfigData() {
			return curConfigData;
		}
	}

	public static class AdsMogoConfigData {
		private final Extra extra = new Extra();
		private String configId = "";

		public Extra getExtra() {
			return extra;
		}

		public String getConfigId() {
			return configId;
		}
	}
}
