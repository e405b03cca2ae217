/*
 * Binds a two-level list of areas and their channels to an ExpandableListView, with each channel
 * row showing its 1-based number, its name and its current program. Program text comes first from
 * the application's shared program map; PlayAnalysis is asked to fetch it, and its callback writes
 * the result into that map and into the program TextView tagged with the channel id. getChildView
 * records every bound row in mCacheView by group and child. The scroll listener set in the
 * constructor reads those rows back when scrolling stops and refreshes their programs.
 * setChannel_id picks the channel drawn in green.
 */
package com.elritia.mobiletv.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.elritia.mobiletv.R;
import com.elritia.mobiletv.common.DebugUtil;
import com.elritia.mobiletv.common.GloabApplication;
import com.elritia.mobiletv.common.OnPlayAnalysis;
import com.elritia.mobiletv.common.PlayAnalysis;
import com.elritia.mobiletv.entity.AreaLive;
import com.elritia.mobiletv.entity.Channel;
import com.elritia.mobiletv.serveice.ChannelLinkDownloader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayExpandAdapter extends BaseExpandableListAdapter {

	private Activity mActivity ;
	private List<AreaLive> mAreaLiveList ;
	private LayoutInflater mInflater ;
	/**
	 * Holder of the group row bound most recently; every getGroupView call overwrites it, so it
	 * only holds meaning inside that call.
	 */
	private GroupHolder mGroupHolder ;
	/**
	 * Holder of the child row bound most recently; every getChildView call overwrites it.
	 */
	private ChildViewHolder mViewHolder ;
	private ExpandableListView mExpandableListView ;
	/**
	 * Id of the channel to highlight; null highlights none.
	 */
	private String channel_id ;
	private GloabApplication mApp ;
	
	/**
	 * Bound child rows keyed "group_child", for example "2_5" for the sixth channel of the third
	 * area; getChildView writes them and the scroll listener reads them.
	 */
	private Map<String, View> mCacheView = new HashMap<String, View>();
	
	public PlayExpandAdapter(Activity activity, List<AreaLive> areaLiveList , ExpandableListView expandableListView){
		this.mActivity = activity ;
		this.mAreaLiveList = areaLiveList ;
		this.mInflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mExpandableListView = expandableListView ;
		this.mApp = (GloabApplication)activity.getApplication() ;
		
		// AbsListView keeps a single scroll listener, so this one replaces any set on the list
		// before.
		this.mExpandableListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				 // Any scroll state change, including the start of a drag, closes the soft
				 // keyboard.
				 InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);  
				 imm.hideSoftInputFromWindow(view.getWindowToken(),0); 
				// Programs are refreshed only once scrolling stops, so rows passed during a fling
				// send no requests.
				if (scrollState == SCROLL_STATE_IDLE) { 
					int start =view.getFirstVisiblePosition(); 
					int end =view.getLastVisiblePosition();
					int groupID ;
					int childID ;
					// These are flat positions covering group headers and children alike; each one
					// is unpacked into a group index and a child index.
					for(int index = start; index <= end; index++){
						groupID = ExpandableListView.getPackedPositionGroup(mExpandableListView.getExpandableListPosition(index));
						childID = ExpandableListView.getPackedPositionChild(mExpandableListView.getExpandableListPosition(index));
						// Group header rows unpack to child -1 and have no program, so they are
						// skipped.
						if(childID != -1){
							final String channelID = mAreaLiveList.get(groupID).getChannelList().get(childID).getId();
							// Re-tagging the cached row's program view with the current channel id
							// lets the callback below find it through findViewWithTag.
							TextView tv = (TextView)mCacheView.get(groupID+"_"+childID).findViewById(R.id.channel_cur_program) ;
							tv.setTag(channelID);
							// Show the cached program at once, or blank the field so a recycled
							// row does not keep another channel's text while the request runs.
							if(mApp.getmCurProgramMap().containsKey(channelID)){
								tv.setText(mApp.getmCurProgramMap().get(channelID));
								DebugUtil.debug("2-从缓存中取数据设置：频道名：" + mAreaLiveList.get(groupID).getChannelList().get(childID).getName() + " 节目：" + mApp.getmCurProgramMap().get(channelID));
							}else{
								tv.setText("");
								DebugUtil.debug("2-缓存中无数据：频道名：" + mAreaLiveList.get(groupID).getChannelList().get(childID).getName());
							}
							PlayAnalysis.getInstance(mActivity).analysis(channelID, tv , new OnPlayAnalysis() {
								@Override
								public void onDownloadSucc(String play, String uuid , TextView textView) {
									// The row is looked up by tag when the result arrives because
									// it may have scrolled away or been rebound; if nothing
									// matches, only the map is updated.
									TextView mTextView = (TextView)mExpandableListView.findViewWithTag(channelID) ;
									if(mTextView != null){
										mTextView.setText(play);
									}
									mApp.getmCurProgramMap().put(channelID, play) ;
								}
							}, true);
						}
					} 
				} 
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}
	
	public void setChannel_id(String channel_id) {
		this.channel_id = channel_id;
		notifyDataSetChanged();
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns the Channel at the given area and index, or null before any list is set.
		return mAreaLiveList != null? mAreaLiveList.get(groupPosition).getChannelList().get(childPosition): null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids equal positions, and hasStableIds reports them as stable.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		AreaLive areaLive = mAreaLiveList.get(groupPosition) ;
		final String channelID = areaLive.getChannelList().get(childPosition).getId() ;
		// A newly inflated row starts blank and requests its program, while a recycled row only
		// reads the shared map and sends no request.
		if (convertView == null) {
			mViewHolder = new ChildViewHolder() ;
			convertView = mInflater.inflate(R.layout.play_item_child, null);
			mViewHolder.mIndex = (TextView)convertView.findViewById(R.id.channel_index) ;
			mViewHolder.mCurrProgram = (TextView)convertView.findViewById(R.id.channel_cur_program) ;
			mViewHolder.mLiveName = (TextView) convertView.findViewById(R.id.channel_name);
			mViewHolder.mCurrProgram.setTag(channelID);
			mViewHolder.mCurrProgram.setText("");
			PlayAnalysis.getInstance(mActivity).analysis(channelID, mViewHolder.mCurrProgram , new OnPlayAnalysis() {
				@Override
				public void onDownloadSucc(String play, String uuid , TextView textView) {
					// The row is found by the uuid the callback reports, and the program is stored
					// in the map only when such a row is still attached.
					TextView mTextView = (TextView)mExpandableListView.findViewWithTag(uuid) ;
					if(mTextView != null){
						mTextView.setText(play);
						mApp.getmCurProgramMap().put(channelID, play) ;
					}
				}
			}, false);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ChildViewHolder) convertView.getTag();
			if(mApp.getmCurProgramMap().containsKey(channelID)){
				mViewHolder.mCurrProgram.setTag(channelID);
				mViewHolder.mCurrProgram.setText(mApp.getmCurProgramMap().get(channelID));
				DebugUtil.debug("1-从缓存中取数据设置：频道名：" + mAreaLiveList.get(groupPosition).getChannelList().get(childPosition).getName() + " 节目：" + mApp.getmCurProgramMap().get(channelID));
			}else{
				mViewHolder.mCurrProgram.setTag(channelID);
				mViewHolder.mCurrProgram.setText("");
				DebugUtil.debug("1-缓存中无数据：频道名：" + mAreaLiveList.get(groupPosition).getChannelList().get(childPosition).getName());
			}
		}
		mViewHolder.mLiveName.setText(mAreaLiveList.get(groupPosition).getChannelList().get(childPosition).getName());
		// Numbering starts at 1 within each area: childPosition 0 shows 1.
		mViewHolder.mIndex.setText(String.valueOf(childPosition+1));
		// This runs on every bind, including the redraws triggered by setChannel_id and
		// setmAreaLiveList.
		ChannelLinkDownloader.getInstance().linkDownloader(channelID, null, mApp);//预加载链接信息
		// Colors are set in both branches because a recycled row would otherwise keep the colors
		// of the channel it showed before.
		if(channel_id != null && channelID.equals(channel_id)){
			mViewHolder.mIndex.setTextColor(mActivity.getResources().getColor(R.color.green));
			mViewHolder.mCurrProgram.setTextColor(mActivity.getResources().getColor(R.color.green));
			mViewHolder.mLiveName.setTextColor(mActivity.getResources().getColor(R.color.green));
		}else{
			mViewHolder.mIndex.setTextColor(mActivity.getResources().getColor(R.color.white));
			mViewHolder.mCurrProgram.setTextColor(mActivity.getResources().getColor(R.color.play_cur_program));
			mViewHolder.mLiveName.setTextColor(mActivity.getResources().getColor(R.color.white));
		}
		// Storing the row under its position is what lets the scroll listener reach it; a recycled
		// view is stored again under its new key.
		mCacheView.put(groupPosition+"_"+childPosition, convertView) ;
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mAreaLiveList != null ? mAreaLiveList.get(groupPosition).getChannelList().size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mAreaLiveList != null ? mAreaLiveList.get(groupPosition) : null;
	}

	@Override
	public int getGroupCount() {
		return mAreaLiveList != null ? mAreaLiveList.size() : 0 ;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			mGroupHolder = new GroupHolder() ;
			convertView = mInflater.inflate(R.layout.play_item_parent, null) ;
			mGroupHolder.areaName = (TextView)convertView.findViewById(R.id.area_name) ;
			convertView.setTag(mGroupHolder);
		} else {
			mGroupHolder = (GroupHolder) convertView.getTag();
		}
		// Visibility is set in both branches so that a recycled header hidden for this literal
		// group name shows again for other areas.
		if(mAreaLiveList.get(groupPosition).getName().equals("自定义频道")){
			mGroupHolder.areaName.setVisibility(View.GONE) ;
		}else{
			mGroupHolder.areaName.setVisibility(View.VISIBLE) ;
			mGroupHolder.areaName.setText(mAreaLiveList.get(groupPosition).getName()) ;
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	public final class ChildViewHolder {
		public TextView mIndex ;
		public TextView mLiveName ;
		public TextView mCurrProgram ;
	}
	
	class GroupHolder {
		private TextView areaName;
	}

	/**
	 * Replaces the area list and redraws; existing mCacheView entries stay in place.
	 */
	public void setmAreaLiveList(List<AreaLive> mAreaLiveList) {
		this.mAreaLiveList = mAreaLiveList;
		notifyDataSetChanged();
	}
}
