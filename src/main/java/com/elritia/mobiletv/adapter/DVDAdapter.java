/*
 * Adapts a list of DVDItem entries for an AdapterView, and each item builds and fills its own row
 * view. The count starts at the list size, but setSize can replace it.
 */
package com.elritia.mobiletv.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elritia.mobiletv.entity.DVDItem;
import com.elritia.mobiletv.widget.DVDView;

import java.util.ArrayList;

public final class DVDAdapter extends BaseAdapter {
	
	private ArrayList<DVDItem> list = null;
	private int size = 0;
	private Context context = null;

	public DVDAdapter(ArrayList<DVDItem> _list, Context _context){
		list = _list;
		size = _list.size();
		context = _context;
	}

	@Override
	public int getCount() {
		return size;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DVDItem item = list.get(position);

		// A new row gets a fresh DVDView holder and the item's own view, tagged with that holder.
		// A recycled row reuses its tagged holder, so init receives a null context.
		if (convertView == null)                                             
        {	
			DVDView dvdView = new DVDView();	
			item.init(context, dvdView);
			convertView = item.getView();
			convertView.setTag(dvdView);
        }
        else
        {
        	DVDView dvdView = (DVDView)convertView.getTag();
        	item.init(null, dvdView);
        }

		return convertView;
	}
	
	public final void setSize(int size){
		this.size = size;
	}
}
