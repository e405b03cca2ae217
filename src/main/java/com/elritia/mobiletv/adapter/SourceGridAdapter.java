/*
 * Backs a grid of source icons: each SourceWeight name is mapped by Util.getSourceImageId to a
 * drawable that becomes the cell's background. The list comes in through the constructor. It can
 * be replaced, with a redraw, through setmSouceList and is read back through getmSouceList.
 */
package com.elritia.mobiletv.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elritia.mobiletv.R;
import com.elritia.mobiletv.common.Util;
import com.elritia.mobiletv.entity.SourceWeight;

import java.util.List;

public class SourceGridAdapter extends BaseAdapter {
	private Activity mActivity;
	private LayoutInflater mLayoutInflater;
	private List<SourceWeight> mSouceList;

	public SourceGridAdapter(Activity mActivity,
			List<SourceWeight> mSouceList) {
		this.mSouceList = mSouceList;
		this.mActivity = mActivity;
		mLayoutInflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setmSouceList(List<SourceWeight> mSouceList) {
		this.mSouceList = mSouceList;
		notifyDataSetChanged();
	}

	public List<SourceWeight> getmSouceList() {
		return mSouceList;
	}

	@Override
	public int getCount() {

		return mSouceList != null ? mSouceList.size() : 0;
	}

	@Override
	public Object getItem(int position) {

		return mSouceList != null ? mSouceList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Inflates a fresh cell on every call, ignoring convertView, so no earlier icon carries
		// over.
		View view = mLayoutInflater.inflate(R.layout.popup_source_item, null);

		String cur_source = mSouceList.get(position).getName();

		ImageView imageView = (ImageView) view.findViewById(R.id.source_item_pic);
		int source_id = Util.getSourceImageId(cur_source);
		// A zero id leaves the layout's own background, since 0 is not a valid resource id.
		if (source_id != 0){
			imageView.setBackgroundDrawable(mActivity.getResources().getDrawable(source_id));
		}
		
		return view;
	}

}
