/*
 * Binds a list of Channel objects to ListView rows that show the channel name, the program now
 * airing and a button that opens the channel's program list, with no icons and no last-chosen
 * marker. Program text is read from and written to a map on the GloabApplication, keyed by channel
 * id. PlayAnalysis callbacks fill that map and find their row again by tag. Both a freshly
 * inflated row and a recycled row whose channel id is missing from the map start a lookup in
 * getView. When scrolling stops, the constructor's scroll listener re-applies cached text to each
 * visible row and requests fresh text for it.
 */
package com.elritia.mobiletv.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.elritia.mobiletv.R;
import com.elritia.mobiletv.activity.MyPrograListActivity;
import com.elritia.mobiletv.common.DebugUtil;
import com.elritia.mobiletv.common.GloabApplication;
import com.elritia.mobiletv.common.OnPlayAnalysis;
import com.elritia.mobiletv.common.PlayAnalysis;
import com.elritia.mobiletv.entity.Channel;
import com.elritia.mobiletv.serveice.ChannelLinkDownloader;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelListNoIconAdapter extends BaseAdapter {
    /**
     * Holder of the row currently being bound; it is reassigned on each getView call.
     */
    private ViewHolder mViewHolder;
    private List<Channel> mChannelList;
    private LayoutInflater mInflater;
    private Activity mActivity;
    /**
     * Last view returned for each position, keyed by position as a string; a recycled view stays
     * under its old key as well as its new one.
     */
    private Map<String, View> mCacheView = new HashMap<String, View>();
    private GloabApplication mApp;
    private ListView mListView;

    public ChannelListNoIconAdapter(List<Channel> channelList, final Activity activity, ListView listView) {
        this.mChannelList = channelList;
        this.mActivity = activity;
        mApp = (GloabApplication) mActivity.getApplication();
        mListView = listView;
        mInflater = activity.getLayoutInflater();
        
        // This replaces any scroll listener the ListView already had.
        listView.setOnScrollListener(new OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any change of scroll state, even the start of a drag, hides the soft keyboard.
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0); // 输入法自动消失

                // 当不滚动时
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    //初始显示
                    int first = view.getFirstVisiblePosition();
                    int last = view.getLastVisiblePosition();
                    // Covers first..last inclusive, e.g. positions 0..7 mean eight rows, each
                    // reached through the view getView cached for that position.
                    for (int i=first; i<=last; i++)
					{
                        final String channelID = mChannelList.get(i).getId();
                        TextView text = (TextView) mCacheView.get(String.valueOf(i)).findViewById(R.id.live_item_tv_station_current_name_textView);
                        // Retagging with the channel id is what lets the callback below find this
                        // exact TextView.
                        text.setTag(channelID);
                        if (mApp.getmCurProgramMap().containsKey(channelID)) {
                            text.setText(mApp.getmCurProgramMap().get(channelID));
                            DebugUtil.debug("2-从缓存中取数据设置：频道名："+mChannelList.get(i).getName()+" 节目："+ mApp.getmCurProgramMap().get(channelID));
                        }else {
                            text.setText("");
                            DebugUtil.debug("2-缓存中无数据：频道名："+mChannelList.get(i).getName());
                        }
                        
                        //仅更新TV_PLAY
                        PlayAnalysis.getInstance(mActivity).analysis(channelID,text, new OnPlayAnalysis() {
                            // Callback for the lookup made for every visible row on each idle
                            // stop, cached or not; the flag here is true, where getView passes
                            // false.
                            public void onDownloadSucc(String result, String c_url, TextView mPlayView) {
                                // 防止快速几次滑动
                                TextView mTextView = (TextView) mListView.findViewWithTag(channelID);
                                // The row is found by channel id, so a row rebound to another
                                // channel in the meantime keeps its own text.
                                if (mTextView != null) {
                                    mTextView.setText(result);
                                }
                                // Stored even when no row shows the channel, so a later bind can
                                // take it straight from the map.
                                mApp.getmCurProgramMap().put(channelID, result);
                            }
                        }, true);
					}
                }
            }
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                
            }
        });
    }
    
    public void setChannelList(List<Channel> channelList) {
        this.mChannelList = channelList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (mChannelList != null) {
            return mChannelList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int location) {
        if (mChannelList != null) {
            return mChannelList.get(location);
        }
        return null;
    }

    @Override
    public long getItemId(int location) {
        // The position doubles as id, so ids follow positions rather than channels.
        return location;
    }

    @Override
    public View getView(final int location, View convertView, final ViewGroup parent) {
        final Channel channel = mChannelList.get(location);
        final String channelID = mChannelList.get(location).getId();
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.live_item_noicon, null);
            mViewHolder.mCurrProgram = (TextView) convertView.findViewById(R.id.live_item_tv_station_current_name_textView);
            mViewHolder.mLiveName = (TextView) convertView.findViewById(R.id.live_item_tv_station_name_textView);
            mViewHolder.mLiveProgram = (ImageButton) convertView.findViewById(R.id.tv_order_list);
            // set TAG
            mViewHolder.mCurrProgram.setTag(channelID);
            // Stays blank until the lookup below fills it.
            mViewHolder.mCurrProgram.setText("");
            //更新TV_PLAY
            PlayAnalysis.getInstance(mActivity).analysis(channelID,mViewHolder.mCurrProgram, new OnPlayAnalysis() {
                public void onDownloadSucc(String result, String c_url, TextView mPlayView) {
                    // 防止快速几次滑动
                    TextView mTextView = (TextView) mListView.findViewWithTag(c_url);
                    // When no view is tagged with c_url, the map is left unchanged as well.
                    if (mTextView == null) {
                        return;
                    }
                    mTextView.setText(result);
                    mApp.getmCurProgramMap().put(channelID, result);
                }
            }, false);
            
            convertView.setTag(mViewHolder);
        }else{
            // The holder was attached as the view's tag when the view was inflated above.
            mViewHolder = (ViewHolder) convertView.getTag();
            
            if (mApp.getmCurProgramMap().containsKey(channelID)) {
                mViewHolder.mCurrProgram.setTag(channelID);
                mViewHolder.mCurrProgram.setText(mApp.getmCurProgramMap().get(channelID));
                DebugUtil.debug("1-从缓存中取数据设置：频道名："+mChannelList.get(location).getName()+" 节目："+ mApp.getmCurProgramMap().get(channelID));
            }else {
                // On a cache miss the row shows blank text and starts the same lookup as a new
                // row.
                mViewHolder.mCurrProgram.setTag(channelID);
                mViewHolder.mCurrProgram.setText("");
                //更新TV_PLAY
                PlayAnalysis.getInstance(mActivity).analysis(channelID,mViewHolder.mCurrProgram, new OnPlayAnalysis() {
                    public void onDownloadSucc(String result, String c_url, TextView mPlayView) {
                        // 防止快速几次滑动
                        TextView mTextView = (TextView) mListView.findViewWithTag(c_url);
                        if (mTextView == null) {
                            return;
                        }
                        mTextView.setText(result);
                        mApp.getmCurProgramMap().put(channelID, result);
                    }
                }, false);
                DebugUtil.debug("1-缓存中无数据：频道名："+mChannelList.get(location).getName());
            }
        }
        
        mViewHolder.mLiveName.setText(mChannelList.get(location).getName());
        
        // 预取频道链接
        ChannelLinkDownloader.getInstance().linkDownloader(channelID, null, mApp);

        // Only a playback value of exactly 1 shows the playback drawable; null or, say, 0 uses the
        // other drawable.
        if (channel!=null&&channel.getPlayback()!=null&&channel.getPlayback()==1) {
            mViewHolder.mLiveProgram.setBackgroundResource(R.drawable.playback_bt);
        }else {
            mViewHolder.mLiveProgram.setBackgroundResource(R.drawable.arealive_bt_jmd);
        }
        
        mViewHolder.mLiveProgram.setOnClickListener(new OnClickListener() { 
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent();
                intent.putExtra("channel", channel);
                intent.setClass(mActivity, MyPrograListActivity.class);
                mActivity.startActivity(intent);
                mActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                // The name is read from the current list at click time, so it follows any later
                // setChannelList.
                MobclickAgent.onEvent(mActivity, "live_program_browse", mChannelList.get(location).getName());
            }
        });
        
        // Lets the idle-scroll refresh reach this row's TextView by its position.
        mCacheView.put(String.valueOf(location), convertView);
        return convertView;
    }

    public final class ViewHolder {
        public TextView mLiveName;
        public ImageButton mLiveProgram;
        public TextView mCurrProgram;
    }
}
