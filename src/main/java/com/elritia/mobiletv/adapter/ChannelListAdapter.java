/*
 * Binds a list of Channel objects to rows of a ListView, each showing an icon, the channel name,
 * the program now airing, a marker for the last chosen row and a button that opens the channel's
 * program list. The program text is read from and written to a map on the GloabApplication, keyed
 * by channel id. PlayAnalysis callbacks fill that map and find their row again by tag, so a result
 * only lands on a row still tagged for it. When scrolling stops, the scroll listener set up in the
 * constructor re-applies cached text to every visible row and asks PlayAnalysis for fresh text.
 */
package com.elritia.mobiletv.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elritia.mobiletv.R;
import com.elritia.mobiletv.activity.MyPrograListActivity;
import com.elritia.mobiletv.common.DebugUtil;
import com.elritia.mobiletv.common.GloabApplication;
import com.elritia.mobiletv.common.ImageDownloader;
import com.elritia.mobiletv.common.OnImageDownload;
import com.elritia.mobiletv.common.OnPlayAnalysis;
import com.elritia.mobiletv.common.PlayAnalysis;
import com.elritia.mobiletv.entity.Channel;
import com.elritia.mobiletv.serveice.ChannelLinkDownloader;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelListAdapter extends BaseAdapter {
    /**
     * Created on the first getView call and then reused for every row's icon download.
     */
    private ImageDownloader mImageDownloader;
    /**
     * Holder of the row being bound; it is reassigned at the start of each getView call, so it
     * only means something within that call.
     */
    private ViewHolder mViewHolder;
    private List<Channel> mChannelList;
    private LayoutInflater mInflater;
    private Activity mActivity;
    /**
     * Last view returned by getView for each position, keyed by the position as a string. A
     * recycled view can sit under several keys at once, because its old key is not removed when it
     * is bound to a new position.
     */
    private Map<String, View> mCacheView = new HashMap<String, View>();
    private GloabApplication mApp;
    /**
     * Null until setmLastLocation is called; while null, no row shows the marker line.
     */
    private Integer mLastLocation;
    private ListView mListView;

    public ChannelListAdapter(List<Channel> channelList, final Activity activity, ListView listView) {
        mChannelList = channelList;
        mActivity = activity;
        mApp = (GloabApplication) mActivity.getApplication();
        mListView = listView;
        
        mInflater = activity.getLayoutInflater();
        
        // Setting this listener replaces any scroll listener the ListView already had.
        listView.setOnScrollListener(new OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any change of scroll state, including the start of a drag, hides the soft
                // keyboard.
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0); // 输入法自动消失

                // 当不滚动时
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    //初始显示
                    int first = view.getFirstVisiblePosition();
                    int last = view.getLastVisiblePosition();
                    // Walks positions first..last inclusive, e.g. 4..9 refreshes six rows, each
                    // reached through the view cached for that position in getView.
                    for (int i=first; i<=last; i++)
					{
                        final String channelID = mChannelList.get(i).getId();
                        TextView text = (TextView) mCacheView.get(String.valueOf(i)).findViewById(R.id.live_item_tv_station_current_name_textView);
                        // Retagging with the channel id is what lets the callback below find this
                        // TextView again.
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
                            // Callback for the lookup started for every visible row on each idle
                            // stop, even when cached text was just shown; this path passes true
                            // where getView passes false.
                            public void onDownloadSucc(String result, String c_url, TextView mPlayView) {
                                // 防止快速几次滑动
                                TextView mTextView = (TextView) mListView.findViewWithTag(channelID);
                                // The row is found by channel id rather than through the captured
                                // view, so a row rebound to another channel in the meantime is not
                                // overwritten.
                                if (mTextView != null) {
                                    mTextView.setText(result);
                                }
                                // The map is updated even when no row currently shows this
                                // channel, so a later bind can show the text from the map.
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
    
    public void setmLastLocation(int mLastLocation) {
        // Example: setmLastLocation(3) followed by the redraw shows the line only on row 3.
        this.mLastLocation = mLastLocation;
        this.notifyDataSetChanged();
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
        // The position itself serves as id, so ids follow positions rather than channels.
        return location;
    }

    @Override
    public View getView(final int location, View convertView, final ViewGroup parent) {
        final Channel channel = mChannelList.get(location);
        final String channelID = channel.getId();
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.arealive_item_child, null);
            
            mViewHolder.mLiveIcon = (ImageView) convertView.findViewById(R.id.live_item_tv_icon_imageView);
            mViewHolder.mCurrProgram = (TextView) convertView.findViewById(R.id.live_item_tv_station_current_name_textView);
            mViewHolder.mLiveName = (TextView) convertView.findViewById(R.id.live_item_tv_station_name_textView);
            mViewHolder.mLine = (ImageView) convertView.findViewById(R.id.iv_line);
            mViewHolder.mLiveProgram = (ImageButton) convertView.findViewById(R.id.tv_order_list);
            
            // set TAG
            mViewHolder.mCurrProgram.setTag(channelID);
            // Cleared so a freshly inflated row shows no program until the callback fills it.
            mViewHolder.mCurrProgram.setText("");
            
            // Only a freshly inflated row starts a lookup here; a recycled row relies on the map
            // and on the idle-scroll refresh.
            PlayAnalysis.getInstance(mActivity).analysis(channelID,mViewHolder.mCurrProgram, new OnPlayAnalysis() {
                public void onDownloadSucc(String result, String c_url, TextView mPlayView) {
                    // 防止快速几次滑动
                    TextView mTextView = (TextView) mListView.findViewWithTag(c_url);
                    // No view tagged with c_url means nothing is shown, and the program map is
                    // left unchanged as well.
                    if (mTextView == null) {
                        return;
                    }
                    mTextView.setText(result);
                    mApp.getmCurProgramMap().put(channelID, result);
                }
            }, false);
            convertView.setTag(mViewHolder);
        }else{
            // A recycled row takes its program text only from the application map; on a miss it
            // stays blank until the next idle-scroll refresh.
            mViewHolder = (ViewHolder) convertView.getTag();
            if (mApp.getmCurProgramMap().containsKey(channelID)) {
                mViewHolder.mCurrProgram.setTag(channelID);
                mViewHolder.mCurrProgram.setText(mApp.getmCurProgramMap().get(channelID));
                DebugUtil.debug("1-从缓存中取数据设置：频道名："+mChannelList.get(location).getName()+" 节目："+ mApp.getmCurProgramMap().get(channelID));
            }else {
                mViewHolder.mCurrProgram.setTag(channelID);
                mViewHolder.mCurrProgram.setText("");
                DebugUtil.debug("1-缓存中无数据：频道名："+mChannelList.get(location).getName());
            }
        }
        
        mViewHolder.mLiveName.setText(mChannelList.get(location).getName());
        
        // 标记上次选中的位置
        if(mLastLocation != null && mLastLocation == location){
            // The Integer is unboxed here, so the comparison is numeric, and the null check before
            // it avoids unboxing null.
            mViewHolder.mLine.setVisibility(View.VISIBLE);
        }else{
            mViewHolder.mLine.setVisibility(View.INVISIBLE);
        }

        if (mImageDownloader == null) {
            mImageDownloader = new ImageDownloader();
        }

        // The icon URL is the tag the download callback uses to find this ImageView again.
        mViewHolder.mLiveIcon.setTag(mChannelList.get(location).getImage().getUrl());
        // Clears the icon a recycled row still shows from its previous channel until the new
        // bitmap arrives.
        mViewHolder.mLiveIcon.setImageDrawable(null);
        mImageDownloader.imageDownload(mChannelList.get(location).getImage().getUrl(), mViewHolder.mLiveIcon, "/com.elritia.mobiletv/TV_ICONS/", mActivity, new OnImageDownload() {
            @Override
            public void onDownloadSucc(Bitmap bm, String c_url, ImageView mImageView) {
                try {
                    // 防止快速几次滑动
                    mImageView = (ImageView) mListView.findViewWithTag(c_url);
                    if (mImageView != null) {
                        mImageView.setImageBitmap(bm);
                        mImageView.setBackgroundDrawable(null);
                        // Clearing the tag stops a later callback for the same URL from matching
                        // this view again.
                        mImageView.setTag("");
                    }
                } catch (ClassCastException e) {
                    e.printStackTrace();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
        }, null);

        // 点播按钮的显示
        if (channel!=null&&channel.getPlayback()!=null&&channel.getPlayback()==1) {
            // Taken only when playback is exactly 1; null or any other value, e.g. 0, falls to the
            // else branch.
            mViewHolder.mLiveProgram.setBackgroundResource(R.drawable.playback_bt);
        }else {
            mViewHolder.mLiveProgram.setBackgroundResource(R.drawable.arealive_bt_jmd);
        }
        
        // 预取频道链接
        ChannelLinkDownloader.getInstance().linkDownloader(channelID, null, mApp);
        
        mViewHolder.mLiveProgram.setOnClickListener(new OnClickListener() { 
            
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent();
                intent.putExtra("channel", channel);
                intent.setClass(mActivity, MyPrograListActivity.class);
                mActivity.startActivity(intent);
                mActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                // The name is read from the list at click time, so after setChannelList it belongs
                // to whatever channel now sits at this position.
                MobclickAgent.onEvent(mActivity, "live_program_browse", mChannelList.get(location).getName());
            }
        });
        
        // Recorded after binding so the idle-scroll refresh can reach this row's TextView by its
        // position.
        mCacheView.put(String.valueOf(location), convertView);
        return convertView;
    }

    public final class ViewHolder {
        public ImageView mLiveIcon;
        public TextView mLiveName;
        public ImageButton mLiveProgram;
        public TextView mCurrProgram;
        public ImageView mLine;
    }

}
