/*
 * Supplies the rows of a popup menu, each showing the name of one MenuItem. The list may be null,
 * in which case the menu is empty; setmMenuList swaps in a new list and redraws.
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
import com.elritia.mobiletv.entity.MenuItem;

import java.util.List;

public class MenuAdapter extends BaseAdapter {

    private List<MenuItem> mMenuList;
    private Activity mActivity;
    private LayoutInflater mLayoutInflater;

    public MenuAdapter(Activity activity, List<MenuItem> screenResolutionItems) {
        mMenuList = screenResolutionItems;
        mActivity = activity;
        mLayoutInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    public void setmMenuList(List<MenuItem> mMenuList)
    {
    	this.mMenuList = mMenuList;
    	notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        // A null list gives zero rows, so getView is never called for it.
        return mMenuList != null ? mMenuList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mMenuList != null ? mMenuList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call; convertView is not reused.
        View view = mLayoutInflater.inflate(R.layout.popup_menu_item, null);

        TextView textView = (TextView) view.findViewById(R.id.menu_text);
        textView.setText(mMenuList.get(position).getName());
        return view;
    }

}
