/*
 * Lists channel group names and colours one of them green as the selected group, with all the
 * others white. The selection is the position passed to setmLocation. Until a position is set, the
 * first row is treated as selected. Both setters refresh the list at once.
 */
package com.elritia.mobiletv.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elritia.mobiletv.R;
import com.elritia.mobiletv.entity.ChannelGroup;

import java.util.List;

public class PlayAreaAdapter extends BaseAdapter{
	private List<ChannelGroup> mChannelGroupList;
	private Activity mActivity;
	private LayoutInflater mInflater;
	private ViewHolder mViewHolder;
	/**
	 * Null means no position has been set, which getView treats as position 0.
	 */
	private Integer mLocation;
	
	
	public void setmLocation(Integer mLocation) {
		this.mLocation = mLocation;
		this.notifyDataSetChanged();
	}

	public void setmChannelGroupList(List<ChannelGroup> groupList){
		this.mChannelGroupList = groupList;
		this.notifyDataSetChanged();
	}

	public PlayAreaAdapter(List<ChannelGroup> groupList,Activity activity) {
		this.mChannelGroupList = groupList;
		this.mActivity = activity;
		this.mInflater = activity.getLayoutInflater();
	}

	@Override
	public int getCount() {
		return mChannelGroupList!=null?mChannelGroupList.size():0;
	}

	@Override
	public Object getItem(int location) {
		return mChannelGroupList!=null?mChannelGroupList.get(location):null;
	}

	@Override
	public long getItemId(int location) {
		return location;
	}

	@Override
	public View getView(int location, View convertView, ViewGroup parent) {
		if(convertView==null){
			mViewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.play_area_item, null);
			mViewHolder.mTextView = (TextView) convertView.findViewById(R.id.parent_name);
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		mViewHolder.mTextView.setText(mChannelGroupList.get(location).getName());
		// For example, a null mLocation highlights row 0, and an mLocation of 3 highlights only
		// row 3. Every row's colour is set on each bind, so a recycled view never keeps a stale
		// highlight.
		if((mLocation==null&&location==0)||(mLocation!=null&&mLocation==location)){
			mViewHolder.mTextView.setTextColor(mActivity.getResources().getColor(R.color.green));
		}else{
			mViewHolder.mTextView.setTextColor(mActivity.getResources().getColor(R.color.white));
		}
		return convertView;
	}
	
	class ViewHolder{
		TextView mTextView;
	}

}
