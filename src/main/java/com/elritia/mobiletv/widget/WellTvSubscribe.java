/*
 * Data holder pairing a title record with a list of subscription entries; both fields stay null
 * until set, and the setter stores the list reference it is given.
 */
package com.elritia.mobiletv.widget;

import java.util.List;

public class WellTvSubscribe {
	private TitleData titleData;
	private List<TvSubscribeData> subscribeData;
	public TitleData getTitleData() {
		return titleData;
	}
	public void setTitleData(TitleData titleData) {
		this.titleData = titleData;
	}
	public List<TvSubscribeData> getSubscribeData() {
		return subscribeData;
	}
	public void setSubscribeData(List<TvSubscribeData> subscribeData) {
		this.subscribeData = subscribeData;
	}

}
