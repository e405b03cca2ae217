/*
 * Lists the play links of a live channel, numbered from 1. The link whose index equals the
 * application's current link location is drawn in green and the others in white, and a
 * high-quality marker is shown for links whose quality is 1. setLinkDetails replaces the data and
 * redraws the list.
 */
package com.elritia.mobiletv.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elritia.mobiletv.R;
import com.elritia.mobiletv.common.GloabApplication;
import com.elritia.mobiletv.entity.LinkDetail;

import java.util.List;

public class LinkAdapter extends BaseAdapter {

	private List<LinkDetail> mLinkDetails;

	private LayoutInflater mInflater;

	private Activity mContext;
	
	private GloabApplication mApp;

	public void setLinkDetails(List<LinkDetail> linkDetails) {
		this.mLinkDetails = linkDetails;
		this.notifyDataSetChanged();
	}

	public LinkAdapter(Activity mContext) {
		this.mContext = mContext;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mApp = (GloabApplication)mContext.getApplication();
	}

	public int getCount() {
		// A null list shows zero rows instead of failing.
		return mLinkDetails != null ? mLinkDetails.size() : 0;
	}

	public Object getItem(int arg0) {
		return mLinkDetails != null ? mLinkDetails.get(arg0) : null;
	}

	public long getItemId(int location) {
		return location;
	}

	public View getView(final int location, View arg1, ViewGroup arg2) {
		// Each call inflates a fresh row, so the colours and the marker visibility always start
		// from the layout defaults.
		View view = mInflater.inflate(R.layout.live_link_item, null);
		TextView sourceTxt = (TextView) view.findViewById(R.id.link_source_txt);
		RelativeLayout rl_high = (RelativeLayout) view.findViewById(R.id.link_source_high);
		sourceTxt.setText(mLinkDetails.get(location).getSource());
		TextView index = (TextView) view.findViewById(R.id.link_index);
		index.setText(String.valueOf(location + 1));
		// The current location is set to 0 when playback is started from HotPlayAdapter, so the
		// first link starts out highlighted.
		if(location == mApp.getmCurLinkLocation()){
			index.setTextColor(mContext.getResources().getColor(R.color.green));
			sourceTxt.setTextColor(mContext.getResources().getColor(R.color.green));
		}else{
			index.setTextColor(mContext.getResources().getColor(R.color.white));
			sourceTxt.setTextColor(mContext.getResources().getColor(R.color.white));
		}
		// Any quality other than 1 leaves the marker at its layout default.
		if(mLinkDetails.get(location).getQuality() == 1){
			rl_high.setVisibility(View.VISIBLE);
		}
		mLinkDetails.get(location).getmLinkInfo().getmImage().getUrl();
		return view;
	}

}
