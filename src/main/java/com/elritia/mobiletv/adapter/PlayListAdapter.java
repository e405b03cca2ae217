/*
 * Binds a flat list of channels to a ListView, showing each channel's 1-based number, its name and
 * its current program, using the same scheme as PlayExpandAdapter. Program text is read from the
 * application's shared program map. PlayAnalysis is asked for it when a row is first inflated,
 * when a recycled row has no map entry, and for every visible row once scrolling stops. Its
 * callbacks update the map and the TextView tagged with the channel id. Bound rows are kept in
 * mCacheView, keyed by position, for the scroll listener.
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

public class PlayListAdapter extends BaseAdapter {
	private Activity mActivity ;
	private List<Channel> mChannelList ;
	private LayoutInflater mInflater ;
	/**
	 * Holder of the row bound most recently; every getView call overwrites it.
	 */
	private ViewHolder mViewHolder ;
	private ListView mListView ;
	/**
	 * Id of the channel drawn in green; null highlights none.
	 */
	private String channel_id ;
	private GloabApplication mApp ;
	/**
	 * Bound rows keyed by their decimal position, for example "4" for the fifth row.
	 */
	private Map<String, View> mCacheView = new HashMap<String, View>();
	
	public PlayListAdapter(List<Channel> channels , Activity activity , ListView listView){
		this.mChannelList = channels ;
		this.mActivity = activity ;
		this.mApp = (GloabApplication)this.mActivity.getApplication() ;
		this.mListView = listView ;
		this.mInflater = this.mActivity.getLayoutInflater() ;
		this.mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				 InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);  
				 imm.hideSoftInputFromWindow(view.getWindowToken(),0); 
				// Only the idle state refreshes programs; the keyboard is hidden on every state
				// change above.
				if (scrollState == SCROLL_STATE_IDLE) { 
					int start =view.getFirstVisiblePosition(); 
					int end =view.getLastVisiblePosition();
					// Visible positions index mChannelList directly, so position 0 is the first
					// channel.
					for(int index = start; index <= end; index++){
						final String channelID = mChannelList.get(index).getId() ;
						// The cached row is re-tagged with its current channel so the callback can
						// find it through findViewWithTag.
						TextView tv = (TextView)mCacheView.get(String.valueOf(index)).findViewById(R.id.channel_cur_program) ;
						tv.setTag(channelID);
						if(mApp.getmCurProgramMap().containsKey(channelID)){
							tv.setText(mApp.getmCurProgramMap().get(channelID));
							DebugUtil.debug("2-从缓存中取数据设置：频道名：" + mChannelList.get(index).getName() + " 节目：" + mApp.getmCurProgramMap().get(channelID));
						}else{
							// Blanking keeps a recycled row from showing another channel's program
							// while the request runs.
							tv.setText("");
							DebugUtil.debug("2-缓存中无数据：频道名：" + mChannelList.get(index).getName());
						}
						PlayAnalysis.getInstance(mActivity).analysis(channelID, tv , new OnPlayAnalysis() {
							@Override
							public void onDownloadSucc(String play, String uuid , TextView textView) {
								// The row is found by tag when the result arrives since it may
								// have been rebound; the map is updated even when no row matches.
								TextView mTextView = (TextView)mListView.findViewWithTag(channelID) ;
								if(mTextView != null){
									mTextView.setText(play);
								}
								mApp.getmCurProgramMap().put(channelID, play) ;
							}
						}, true);
					} 
				} 
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		}) ;
	}
	
	/**
	 * Moves the green highlight by redrawing all rows.
	 */
	public void setChannel_id(String channel_id) {
		this.channel_id = channel_id;
		notifyDataSetChanged();
	}
	
	/**
	 * Replaces the channel list and redraws; mCacheView keeps its existing entries.
	 */
	public void setChannelList(List<Channel> list){
		this.mChannelList = list ;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mChannelList != null ? mChannelList.size() : 0;
	}

	@Override
	public Object getItem(int location) {
		return mChannelList != null ? mChannelList.get(location) : null;
	}

	@Override
	public long getItemId(int location) {
		return location;
	}

	@Override
	public View getView(final int location, View convertView, ViewGroup parent) {
		final String channelID = mChannelList.get(location).getId() ;
		// Every bind of a channel with no map entry sends a request, whether the row is new or
		// recycled; a recycled row with a cached entry sends none.
		if (convertView == null) {
			mViewHolder = new ViewHolder() ;
			convertView = mInflater.inflate(R.layout.play_item_child, null);
			mViewHolder.mIndex = (TextView)convertView.findViewById(R.id.channel_index) ;
			mViewHolder.mCurrProgram = (TextView)convertView.findViewById(R.id.channel_cur_program) ;
			mViewHolder.mLiveName = (TextView)convertView.findViewById(R.id.channel_name);
			mViewHolder.mCurrProgram.setTag(channelID);
			mViewHolder.mCurrProgram.setText("");
			PlayAnalysis.getInstance(mActivity).analysis(channelID, mViewHolder.mCurrProgram , new OnPlayAnalysis() {
				@Override
				public void onDownloadSucc(String play, String uuid , TextView textView) {
					// The map is filled only when a row tagged with the reported uuid is still
					// attached.
					TextView mTextView = (TextView)mListView.findViewWithTag(uuid) ;
					if(mTextView != null){
						mTextView.setText(play);
						mApp.getmCurProgramMap().put(channelID, play) ;
					}
				}
			}, false);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
			if(mApp.getmCurProgramMap().containsKey(channelID)){
				mViewHolder.mCurrProgram.setTag(channelID);
				mViewHolder.mCurrProgram.setText(mApp.getmCurProgramMap().get(channelID));
			}else{
				mViewHolder.mCurrProgram.setTag(channelID);
				mViewHolder.mCurrProgram.setText("");
				PlayAnalysis.getInstance(mActivity).analysis(channelID, mViewHolder.mCurrProgram , new OnPlayAnalysis() {
					@Override
					public void onDownloadSucc(String play, String uuid , TextView textView) {
						TextView mTextView = (TextView)mListView.findViewWithTag(uuid) ;
						if(mTextView != null){
							mTextView.setText(play);
							mApp.getmCurProgramMap().put(channelID, play) ;
						}
					}
				}, false);
			}
		}
		// Numbering starts at 1: location 0 shows 1.
		mViewHolder.mIndex.setText(String.valueOf(location+1));
		mViewHolder.mLiveName.setText(mChannelList.get(location).getName());
		ChannelLinkDownloader.getInstance().linkDownloader(channelID, null, mApp);//预加载链接信息
		// Colors are set in both branches because recycled rows keep the colors of the channel
		// they showed before.
		if(channel_id != null && channelID.equals(channel_id)){
			mViewHolder.mIndex.setTextColor(mActivity.getResources().getColor(R.color.green));
			mViewHolder.mLiveName.setTextColor(mActivity.getResources().getColor(R.color.green));
			mViewHolder.mCurrProgram.setTextColor(mActivity.getResources().getColor(R.color.green));
		}else{
			mViewHolder.mIndex.setTextColor(mActivity.getResources().getColor(R.color.white));
			mViewHolder.mLiveName.setTextColor(mActivity.getResources().getColor(R.color.white));
			mViewHolder.mCurrProgram.setTextColor(mActivity.getResources().getColor(R.color.play_cur_program));
		}
		// Stored after binding, so the scroll listener reads the view that now shows this
		// position.
		mCacheView.put(String.valueOf(location), convertView) ;
		return convertView;
	}
	
	public final class ViewHolder {
		public TextView mIndex ;
		public TextView mLiveName ;
		public TextView mCurrProgram ;
	}
}
