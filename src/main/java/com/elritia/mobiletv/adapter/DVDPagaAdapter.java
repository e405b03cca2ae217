/*
 * Adapts a list of DVDSegmentItem entries for an AdapterView. Each item initialises and returns
 * its own view, and convertView is never reused.
 */
package com.elritia.mobiletv.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elritia.mobiletv.widget.DVDSegmentItem;

import java.util.ArrayList;

public class DVDPagaAdapter  extends  BaseAdapter {
	
	private  ArrayList<DVDSegmentItem>  list = null;
	private  int segmentCount = 0;
	
	public DVDPagaAdapter(Context _context, ArrayList<DVDSegmentItem>  _list){					
		list = _list;			
	    segmentCount = _list.size();
	}

    public  int  getCount() {

        return  segmentCount;
    }

    public  Object  getItem(int  position) {

        return  list.get(position);

    }

    public  long  getItemId(int  position) {

        return  position;

    }

    public  View  getView(int  position, View  convertView, ViewGroup  parent) {

    	DVDSegmentItem item = list.get(position);	
    	item.init();
		return item.getView();		
    }
    
    /**
     * Replaces the count that getCount reports, which otherwise stays at the list size taken in
     * the constructor. It must not exceed the list size, because getView reads list.get(position).
     */
    public   void  setP(int  p){	
    	segmentCount = p;
    }
}
