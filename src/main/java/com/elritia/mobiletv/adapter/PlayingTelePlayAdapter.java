/*
 * Draws the episode numbers of a video as a list of tiles, marking the tile at lastLocation as
 * current with its own background and giving earlier tiles a separate text color.
 */
package com.elritia.mobiletv.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elritia.mobiletv.R;
import com.elritia.mobiletv.entity.VideoPart;

import java.util.List;

public class PlayingTelePlayAdapter extends BaseAdapter {
	private Activity mActivity ;
	private List<VideoPart> mPartList ;
	/**
	 * Index of the current episode; 0 marks the first.
	 */
	private Integer lastLocation = 0 ;
	private LayoutInflater mInflater ;
	
	public PlayingTelePlayAdapter(Activity activity, List<VideoPart> mPartList , Integer lastLocation){
		this.mActivity = activity ;
		this.mPartList = mPartList ;
		this.mInflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.lastLocation = lastLocation ;
	}
	/**
	 * This does not redraw; the new marker appears on the next refresh, such as the one
	 * setPartList triggers.
	 */
	public void setLastLocation(Integer lastLocation) {
		this.lastLocation = lastLocation;
	}
	
	public void setPartList(List<VideoPart> mPartList, Integer location) {
		// A null location keeps the previous marker.
		if(location != null){
			setLastLocation(location);
		}
		this.mPartList = mPartList;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return mPartList != null ? mPartList.size() : 0 ;
	}
	@Override
	public Object getItem(int location) {
		return mPartList != null ? mPartList.get(location) : null ;
	}
	@Override
	public long getItemId(int location) {
		return location ;
	}
	@Override
	public View getView(int location, View convertView, ViewGroup parent) {
		// Each call inflates a new row and ignores convertView.
		View mView = mInflater.inflate(R.layout.playingteleplay_part_item, null) ;
		TextView part = (TextView)mView.findViewById(R.id.playteleplay_part) ;
		part.setText(String.valueOf(location+1));
		ImageView mImageView = (ImageView)mView.findViewById(R.id.palypart_bg);
		// The comparisons unbox lastLocation, so it must be non-null while rows are drawn. With
		// lastLocation 2, positions 0 and 1 (labels 1 and 2) get the first background in the
		// teleplay_part_color_s color. Position 2 (label 3) gets the second background in white,
		// and later positions get the first background in white.
		if(location < lastLocation){
			mImageView.setBackgroundResource(R.drawable.teleplay_part_01);
			part.setTextColor(mActivity.getResources().getColor(R.color.teleplay_part_color_s));
		}else if(location == lastLocation){
			mImageView.setBackgroundResource(R.drawable.teleplay_part_02);
			part.setTextColor(mActivity.getResources().getColor(R.color.white));
		}else{
			mImageView.setBackgroundResource(R.drawable.teleplay_part_01);
			part.setTextColor(mActivity.getResources().getColor(R.color.white));
		}
		return mView ;
	}
}
