/*
 * Lists SourceWeight entries as numbered rows, each name beside its one-based index, with the row
 * at clickLocation coloured green and the others white. setSourceWeightList swaps the data and
 * setClickLocation moves the highlight, and each of them redraws the list.
 */
package com.elritia.mobiletv.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elritia.mobiletv.R;
import com.elritia.mobiletv.entity.SourceWeight;

import java.util.List;

public class SourceAdapter extends BaseAdapter {

	private Activity mContext;

	private LayoutInflater mInflater;

	private List<SourceWeight> mSourceWeightList;
	
	/**
	 * Starts at 0, so the first source is highlighted before setClickLocation is ever called.
	 */
	private Integer clickLocation=0;

	public SourceAdapter(Activity mContext) {
		this.mContext = mContext;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setSourceWeightList(List<SourceWeight> mSourceWeightList) {
		this.mSourceWeightList = mSourceWeightList;
		notifyDataSetChanged();
	}
	public void setClickLocation(Integer location){
		
		this.clickLocation=location;
		notifyDataSetChanged();
	}
	

	@Override
	public int getCount() {

		return mSourceWeightList != null ? mSourceWeightList.size() : 0;
	}

	@Override
	public Object getItem(int index) {

		return mSourceWeightList != null ? mSourceWeightList.get(index) : null;
	}

	@Override
	public long getItemId(int location) {

		return location;
	}

	@Override
	public View getView(int location, View convertView, ViewGroup parent) {

		// A new row is inflated on every call and convertView is ignored, so no state from an
		// earlier row carries over.
		View view = mInflater.inflate(R.layout.source_item, null);

		TextView sourceTxt = (TextView) view.findViewById(R.id.link_source_txt);
		sourceTxt.setText(mSourceWeightList.get(location).getName());

		TextView index = (TextView) view.findViewById(R.id.link_index);
		index.setText(String.valueOf(location + 1));
		// clickLocation is an Integer unboxed for this comparison, so a null location passed to
		// setClickLocation throws here.
		if(location==clickLocation){
			index.setTextColor(mContext.getResources().getColor(R.color.green));
			sourceTxt.setTextColor(mContext.getResources().getColor(R.color.green));
		}else {
			index.setTextColor(mContext.getResources().getColor(R.color.white));
			sourceTxt.setTextColor(mContext.getResources().getColor(R.color.white));
		}
		
		return view;
	}

}
