/*
 * Shows one numbered cell per VideoPart, labelled from 1, and highlights the cell whose zero-based
 * position equals lastLocation with the selected background and white text. The constructor seeds
 * that position from a numeric string. setLastLocation and setPartMap change it later, and
 * setPartMap also swaps the data and calls notifyDataSetChanged so cells are redrawn.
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
import com.elritia.mobiletv.entity.VideoPart;

import java.util.List;

/**
 * 电视剧分集 适配器
 * 
 * 
 */
public class TeleplayPartAdapter extends BaseAdapter {

	private List<VideoPart> teleDetails;// 显示数据
	private Activity mActivity;// 上下文环境
	private LayoutInflater mInflater;// 转换器
	/**
	 * Zero-based index of the highlighted episode. getView unboxes it for each comparison, so it
	 * must not be null while cells are drawn.
	 */
	private Integer lastLocation = 0;

	public TeleplayPartAdapter(Activity activity, List<VideoPart> partMap,
			String lastPlayPart) {
		mActivity = activity;
		teleDetails = partMap;
		mInflater = (LayoutInflater) mActivity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// Integer.parseInt throws NumberFormatException for null or non-numeric text, so
		// lastPlayPart must be a plain integer; for example "0" highlights the first cell.
		this.lastLocation = Integer.parseInt(lastPlayPart);
	}

	public void setLastLocation(Integer lastLocation) {
		this.lastLocation = lastLocation;
	}

	public Integer getLastLocation() {
		return lastLocation;
	}

	/**
	 * 设置显示数据
	 * 
	 * @param partMap 集数数据
	 * @param index 选中的集数位置，为 null 时不变
	 */
	public void setPartMap(List<VideoPart> partMap, Integer index) {
		if (index != null) {
			setLastLocation(index);
		}
		this.teleDetails = partMap;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return teleDetails != null ? teleDetails.size() : 0;
	}

	@Override
	public Object getItem(int location) {

		return teleDetails != null ? teleDetails.get(location) : null;
	}

	@Override
	public long getItemId(int location) {

		return location;
	}

	@Override
	public View getView(int location, View convertView, ViewGroup parent) {
		// A new item view is inflated on every call and convertView is ignored, so each cell is
		// built from scratch.
		View view = mInflater.inflate(R.layout.teleplay_part_item, null);
		TextView part = (TextView) view.findViewById(R.id.teleplay_part);
		// Label is position plus one, so position 0 shows "1".
		part.setText(String.valueOf(location + 1));
		ImageView mImageView = (ImageView) view.findViewById(R.id.part_bg);
		if (location == lastLocation) {
			mImageView.setBackgroundResource(R.drawable.teleplay_part_02);
			part.setTextColor(mActivity.getResources().getColor(R.color.white));
		} else {
			mImageView.setBackgroundResource(R.drawable.teleplay_part_01);
			part.setTextColor(mActivity.getResources().getColor(
					R.color.teleplay_part_color_s));
		}

		return view;
	}

}
