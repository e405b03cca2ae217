package com.elritia.mobiletv.adapter;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elritia.mobiletv.R;
import com.elritia.mobiletv.entity.MoreItemData;

/**
 * Rows of the More page: an icon and a title each.
 */
public class MoreItemAdapter extends BaseAdapter {
	private List<MoreItemData> mList;
	private LayoutInflater mInflater;

	public MoreItemAdapter(List<MoreItemData> list, Context context) {
		mList = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.more_item, null);
		}
		MoreItemData data = mList.get(position);
		((ImageView) convertView.findViewById(R.id.more_item_icon)).setImageResource(data.getIcon());
		((TextView) convertView.findViewById(R.id.more_item_title)).setText(data.getTitle());
		return convertView;
	}
}
