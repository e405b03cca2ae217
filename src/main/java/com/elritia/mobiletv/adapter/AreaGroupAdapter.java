/*
 * Adapts a list of ChannelGroup entries to rows that show each group's name. One row is marked as
 * selected by giving its image the area_h background. mLocation holds the selected index, and both
 * setters replace their value and refresh the view.
 */
package com.elritia.mobiletv.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elritia.mobiletv.R;
import com.elritia.mobiletv.entity.ChannelGroup;

import java.util.List;

/**
 * 频道分组
 * 
 */
public class AreaGroupAdapter extends BaseAdapter {

	private List<ChannelGroup> mChannelGroupList;
	private Activity mActivity;
	/**
	 * Reused for each getView call; it points at the holder of whichever row was bound last.
	 */
	private ViewHolder mViewHolder;// 单元grid对象类
	private LayoutInflater mInflater;

	/**
	 * Selected position; null means row 0 is shown as selected.
	 */
	private Integer mLocation;

	public void setmLocation(Integer mLocation) {
		this.mLocation = mLocation;
		this.notifyDataSetChanged();
	}

	public void setmChannelGroupList(List<ChannelGroup> mChannelGroupList) {
		this.mChannelGroupList = mChannelGroupList;
		this.notifyDataSetChanged();
	}

	public AreaGroupAdapter(List<ChannelGroup> mChannelGroupList,
			Activity mActivity) {
		this.mChannelGroupList = mChannelGroupList;
		this.mActivity = mActivity;
		this.mInflater = mActivity.getLayoutInflater();
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getView is never asked to read from it.
		return mChannelGroupList == null ? 0 : mChannelGroupList.size();
	}

	@Override
	public Object getItem(int location) {
		return mChannelGroupList == null ? null : mChannelGroupList
				.get(location);
	}

	@Override
	public long getItemId(int location) {
		// The row id is simply its position.
		return location;
	}

	@Override
	public View getView(int location, View contentView, ViewGroup parent) {
		// Inflates and caches the child views only for a new row; recycled rows get their holder
		// from the tag.
		if (contentView == null) {
			mViewHolder = new ViewHolder();
			contentView = mInflater.inflate(R.layout.channel_group_area_item,
					null);
			mViewHolder.mImageView = (ImageView) contentView
					.findViewById(R.id.iv_bg);
			mViewHolder.mTextView = (TextView) contentView
					.findViewById(R.id.parent_name);

			contentView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) contentView.getTag();
		}
		mViewHolder.mTextView.setText(mChannelGroupList.get(location).getName());
		// Highlights the selected row: with mLocation null only row 0 gets area_h; with mLocation
		// 3 only row 3 does. Text stays white in both branches, so only the background marks the
		// selection.
		if ((null == mLocation && location == 0)
				|| (mLocation != null && mLocation.intValue() == location)) {
			mViewHolder.mTextView.setTextColor(mActivity.getResources()
					.getColor(R.color.white));
			mViewHolder.mImageView.setBackgroundResource(R.drawable.area_h);
		} else {
			mViewHolder.mTextView.setTextColor(mActivity.getResources()
					.getColor(R.color.white));
			mViewHolder.mImageView.setBackgroundDrawable(null);
		}
		return contentView;
	}

	class ViewHolder {
		ImageView mImageView;
		TextView mTextView;
	}
}
