/*
 * Lists channels by name with the programme currently playing on each, and colours the channel
 * matching channel_id green. Programme text comes from the application-wide map returned by
 * getmCurProgramMap. When a channel is missing from that map, PlayAnalysis fetches it, and the
 * callback both updates the row and stores the result in the map. Every bound view is also kept in
 * mCacheView under its position. Once scrolling stops, the listener set in the constructor uses
 * those views to refresh the programme text of the visible rows. Each bind also passes the channel
 * id to ChannelLinkDownloader.
 */
package com.elritia.mobiletv.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elritia.mobiletv.R;
import com.elritia.mobiletv.common.DebugUtil;
import com.elritia.mobiletv.common.GloabApplication;
import com.elritia.mobiletv.common.OnPlayAnalysis;
import com.elritia.mobiletv.common.PlayAnalysis;
import com.elritia.mobiletv.entity.Channel;
import com.elritia.mobiletv.serveice.ChannelLinkDownloader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayChannelNoIndexAdapter extends BaseAdapter {

	
	private List<Channel> mChannelList;
	private Activity mActivity;
	private LayoutInflater mInflater;
	private ViewHolder mViewHolder;
	private ListView mListView;
	private String channel_id;
	private GloabApplication mApp;
	/**
	 * Keyed by the position as a string; a recycled view is stored again under each new position
	 * it is bound to.
	 */
	private Map<String, View> mCacheView = new HashMap<String, View>();
	public PlayChannelNoIndexAdapter(Activity activity,ListView listView) {
		this.mActivity = activity;
		mApp = (GloabApplication) activity.getApplication();
		this.mListView = listView;
		mInflater = mActivity.getLayoutInflater();
		
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The soft keyboard is hidden on every scroll state change, not only when
				// scrolling stops.
				InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);   
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0); 
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					//滚动停止时,取当前展示的itemid
					int start = view.getFirstVisiblePosition();
					int end = view.getLastVisiblePosition();

					for(int i = start;i<=end;i++){
						final String channelID = mChannelList.get(i).getId();
						TextView tv = (TextView) mCacheView.get(String.valueOf(i)).findViewById(R.id.channel_cur_program);
						// Tagging the text view with the channel id lets the callback find it
						// again with findViewWithTag.
						tv.setTag(channelID);
						if(mApp.getmCurProgramMap().containsKey(channelID)){
							tv.setText(mApp.getmCurProgramMap().get(channelID));
							DebugUtil.debug("2-从缓存中取数据设置：频道名："+mChannelList.get(i).getName()+" 节目："+mApp.getmCurProgramMap().get(channelID));
						}else{
							tv.setText("");
							DebugUtil.debug("2-缓存中无数据：频道名："+mChannelList.get(i).getName());
						}
						PlayAnalysis.getInstance(mActivity).analysis(channelID,tv, new OnPlayAnalysis() {

							@Override
							public void onDownloadSucc(String curr_play,String next_play,TextView textView) {
								// The row is looked up by tag when the callback runs. If the view
								// has since been rebound to another channel, no view matches, and
								// only the map is updated.
								TextView tv = (TextView) mListView.findViewWithTag(channelID);
								if(tv!=null){
									tv.setText(curr_play);
								}
								mApp.getmCurProgramMap().put(channelID, curr_play);
							}
						},true);
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
			
		});
	}

	
	/**
	 * Rebinding the list lets the previously highlighted row turn back to white.
	 */
	public void setChannel_id(String channel_id) {
		this.channel_id = channel_id;
		this.notifyDataSetChanged();
	}
	
	public void setChannelList(List<Channel> channelList){
		this.mChannelList = channelList;
		this.notifyDataSetChanged();
	}


	@Override
	public int getCount() {
		return mChannelList!=null?mChannelList.size():0;
	}

	@Override
	public Object getItem(int location) {
		return mChannelList!=null?mChannelList.get(location):null;
	}

	@Override
	public long getItemId(int location) {
		return location;
	}

	@Override
	public View getView(final int location, View convertView, ViewGroup parent) {
		if(convertView==null){
			mViewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.play_channel_item_noindex, null);
			mViewHolder.mCurrProgram = (TextView) convertView.findViewById(R.id.channel_cur_program);
			mViewHolder.mLiveName = (TextView) convertView.findViewById(R.id.channel_name);
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		if(this.getCount()>0){
			final String channelID = mChannelList.get(location).getId();
			String channelName = mChannelList.get(location).getName();
			mViewHolder.mCurrProgram.setTag(channelID);
			// Cleared before filling, so a recycled row never shows the previous channel's
			// programme while a lookup is running.
			mViewHolder.mCurrProgram.setText("");
			mViewHolder.mLiveName.setText(channelName);
			if(mApp.getmCurProgramMap()!=null&&mApp.getmCurProgramMap().containsKey(channelID)){
				mViewHolder.mCurrProgram.setTag(channelID);
				mViewHolder.mCurrProgram.setText(mApp.getmCurProgramMap().get(channelID));
			}else{
				PlayAnalysis.getInstance(mActivity).analysis(channelID,mViewHolder.mCurrProgram, new OnPlayAnalysis() {

					@Override
					public void onDownloadSucc(String curr_play,String next_play,TextView textView) {
						// Unlike the scroll path, this writes to the textView argument of the
						// callback rather than looking the row up by tag.
						textView.setText(curr_play);
						mApp.getmCurProgramMap().put(channelID, curr_play);
					}
				},false);
			}
			ChannelLinkDownloader.getInstance().linkDownloader(channelID, null, mApp);
			// A null channel_id leaves every row unhighlighted; rows that are not selected use the
			// play_cur_program colour for their programme text.
			if(channel_id!=null&&channelID.equals(channel_id)){
				mViewHolder.mLiveName.setTextColor(mActivity.getResources().getColor(R.color.green));
				mViewHolder.mCurrProgram.setTextColor(mActivity.getResources().getColor(R.color.green));
			}else{
				mViewHolder.mLiveName.setTextColor(mActivity.getResources().getColor(R.color.white));
				mViewHolder.mCurrProgram.setTextColor(mActivity.getResources().getColor(R.color.play_cur_program));
			}
			
			// Recorded after binding so that the scroll listener can later find this view by its
			// position.
			mCacheView.put(String.valueOf(location), convertView);
		}
		
		return convertView;
	}
	
	public final class ViewHolder {
		public TextView mCurrProgram;
		public TextView mLiveName;
	}

	
}
