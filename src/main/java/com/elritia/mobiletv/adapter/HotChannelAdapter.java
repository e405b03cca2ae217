/*
 * Shows a list of hot channels, each row with a screenshot, viewer count and current programme
 * title, and opens playback when a row's play button is tapped. `getView` builds each row once and
 * keeps it in `convertViewMap` by position. Rows start their own image and programme loads. The
 * scroll listener reloads both for visible rows when scrolling stops, skipping URLs already marked
 * in `task`. Background work reports back through `mHandler`, which writes into the cached row
 * views by position. Link lookup goes from the application's link map, then `LoadLinkLink`, to
 * either starting `VideoBuffer` directly for a single link or filling `mLinkAdapter` and showing
 * the popup through `mPopHandler`.
 */
package com.elritia.mobiletv.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elritia.mobiletv.R;
import com.elritia.mobiletv.VideoBuffer;
import com.elritia.mobiletv.common.Constant;
import com.elritia.mobiletv.common.DebugUtil;
import com.elritia.mobiletv.common.FullScreen;
import com.elritia.mobiletv.common.GloabApplication;
import com.elritia.mobiletv.common.HotPlayAnalysis;
import com.elritia.mobiletv.common.ImageDownloaderNoCache;
import com.elritia.mobiletv.common.JSONUtils;
import com.elritia.mobiletv.common.OnImageDownload;
import com.elritia.mobiletv.common.OnPlayAnalysis;
import com.elritia.mobiletv.entity.HotChannel;
import com.elritia.mobiletv.entity.LinkCompator;
import com.elritia.mobiletv.entity.LinkDetail;
import com.elritia.mobiletv.entity.LiveLink;
import com.elritia.mobiletv.sqlite.LiveListService;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The annotation silences the lint warning for the two anonymous `Handler` fields, which are inner
 * classes holding a reference to the adapter.
 */
@SuppressLint("HandlerLeak")
public class HotChannelAdapter extends BaseAdapter {

    private ListView mListView;
    private List<HotChannel> mHotChannels;
    private LayoutInflater mInflater;
    private Activity mActivity;
    private ImageDownloaderNoCache mImageDownloader;
    private GloabApplication mApp;
    /**
     * Stays null until the first `getView` call, so every reader checks for null first; keys are
     * list positions and values are the inflated row views.
     */
    private Map<Integer, View> convertViewMap;
    /**
     * Marks image URLs whose download is in progress; it is synchronized because executor threads
     * put and remove entries while the scroll listener reads them on the UI thread.
     */
    private Map<String, String> task = Collections.synchronizedMap(new HashMap<String, String>());
    /**
     * Holds the channel of the most recent play tap; `LoadLinkLink` compares against it to drop
     * results for an earlier tap.
     */
    private String channelId;
    private String channelName;
    private ListView mLinkListView;
    private PopupWindow mPopupWindow;
    private View mPopupView;
    private LinkAdapter mLinkAdapter;
    /**
     * One list object, created in `initPopupWindow` and refilled on each tap; it is the list
     * handed to `mLinkAdapter`, so its contents are what the popup rows and
     * `LinkItemClickListener` index into.
     */
    private List<LinkDetail> linkDetails;
    private TextView mTvNameTextView;
    private boolean isPlaying;

    public void setPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }

    /**
     * Shows the link popup centred over the hot list and sets the channel name; if the popup is
     * already showing, the message is ignored and the name is not updated.
     */
    Handler mPopHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mPopupWindow != null && !mPopupWindow.isShowing()) {
                mPopupWindow.showAtLocation(mListView, Gravity.CENTER, 0, 0);
                mTvNameTextView.setText(channelName);
            }
        }
    };

    /**
     * Replaces the list reference and redraws, but `convertViewMap` is kept, so positions already
     * cached still return their old row views.
     */
    public void setHotChannel(List<HotChannel> hotChannels) {
        mHotChannels = hotChannels;
        notifyDataSetChanged();
    }
    /**
     * Does nothing before the first row is built, because `convertViewMap` is still null then.
     */
    public void clearView() {
        if (convertViewMap != null) {
            for (View view : convertViewMap.values()) {
                ImageView imageView = (ImageView)view.findViewById(R.id.hot_pic);
                imageView.setImageDrawable(null);
            }
            // Empties the list object held by the adapter, which is the same object passed to the
            // constructor or `setHotChannel`.
            mHotChannels.clear();
            convertViewMap.clear();
            notifyDataSetChanged();
        }
    }
    /**
     * `initPopupWindow` runs before the scroll listener is attached, so `linkDetails` and
     * `mLinkAdapter` exist before any row can be tapped.
     */
    public HotChannelAdapter(Activity activity, List<HotChannel> hotChannels, final ListView listView ) {

        mActivity = activity;
        mApp = (GloabApplication)activity.getApplication();
        mListView = listView;
        mHotChannels = hotChannels;
        mInflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mImageDownloader = new ImageDownloaderNoCache();
        initPopupWindow();
        // On each scroll stop this refreshes the image and programme title of every visible row
        // that already has a cached view; rows without a cached view are left to `getView`.
        mListView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if(scrollState == OnScrollListener.SCROLL_STATE_IDLE){
                    int first = view.getFirstVisiblePosition();
                    int last = view.getLastVisiblePosition();
                    // The range is inclusive; for example, if positions 3 to 6 are visible, four
                    // rows are checked.
                    for(Integer i = first; i <= last ; i++){
                        final String location = String.valueOf(i);
                        final String pic_url = mHotChannels.get(Integer.parseInt(location)).getImage();
                        // A URL still in `task` is skipped, so the same image is not fetched twice
                        // while a download runs.
                        if (convertViewMap != null && convertViewMap.get(Integer.parseInt(location)) != null && !task.containsKey(pic_url)) {
                            Constant.mExecutorService.execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The URL is marked busy before the download, and the mark
                                        // is removed after the bitmap has been posted or the download fails.
                                        task.put(pic_url, pic_url);
                                        URL c_url = new URL(mHotChannels.get(Integer.parseInt(location)).getImage());
                                        InputStream bitmap_data = c_url.openStream();
                                        Bitmap data  = BitmapFactory.decodeStream(bitmap_data);
                                        Message msg = new Message();
                                        msg.what = 0;
                                        // The position travels in `arg1`, so `mHandler` can find
                                        // the row view on the UI thread; the decoded bitmap, which
                                        // may be null if decoding fails, travels in `obj`.
                                        msg.arg1 = Integer.parseInt(location);
                                        msg.obj = data;
                                        mHandler.sendMessage(msg);
                                        task.remove(pic_url);
                                    } catch ( OutOfMemoryError e) {
                                        task.remove(pic_url);
                                        DebugUtil.error("HOTADAPTER下载图片内存溢出");
                                        System.gc();
                                    } catch (Exception e) {
                                        task.remove(pic_url);
                                        e.printStackTrace();
                                    }
                                }
                            });
                            // The programme text is cleared before the lookup, so an old title is
                            // not left showing while the new one loads.
                            final String uuid = mHotChannels.get(Integer.parseInt(location)).getChannelId();
                            final TextView curProgram = (TextView)convertViewMap.get(Integer.parseInt(location)).findViewById(R.id.hot_program);
                            curProgram.setTag(uuid);
                            curProgram.setText("");
                            // `HotPlayAnalysis` is given the channel id and the text view; the
                            // callback does not touch the view directly but posts the title to
                            // `mHandler` with what 1.
                            HotPlayAnalysis.getInstance(mActivity).analysis(uuid, curProgram,
                                    new OnPlayAnalysis() {
                                        @Override
                                        public void onDownloadSucc(String play, String uuid, TextView textView) {
                                            // Truncates the title to 10 + `Constant.SCREEN`
                                            // characters plus "..." for values 1 to 7; for
                                            // example, with `SCREEN` 3 a 20-character title
                                            // becomes its first 13 characters plus "...". Any
                                            // other value leaves the title whole.
                                            switch (Constant.SCREEN) {
                                                case 1:
                                                    if (play.length() > 11) {
                                                        play = play.substring(0, 11) + "...";
                                                    }
                                                    break;
                                                case 2:
                                                    if (play.length() > 12) {
                                                        play = play.substring(0, 12) + "...";
                                                    }
                                                    break;
                                                case 3:
                                                    if (play.length() > 13) {
                                                        play = play.substring(0, 13) + "...";
                                                    }
                                                    break;
                                                case 4:
                                                    if (play.length() > 14) {
                                                        play = play.substring(0, 14) + "...";
                                                    }
                                                    break;
                                                case 5:
                                                    if (play.length() > 15) {
                                                        play = play.substring(0, 15) + "...";
                                                    }
                                                    break;
                                                case 6:
                                                    if (play.length() > 16) {
                                                        play = play.substring(0, 16) + "...";
                                                    }
                                                    break;
                                                case 7:
                                                    if (play.length() > 17) {
                                                        play = play.substring(0, 17) + "...";
                                                    }
                                                    break;
                                            }
                                            Message msg = new Message();
                                            msg.what = 1;
                                            msg.arg1 = Integer.parseInt(location);
                                            msg.obj =  play;
                                            mHandler.sendMessage(msg);
                                        }
                                    });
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

    /**
     * Runs on the thread that created the adapter and is the only place background results touch
     * row views. what 0 sets a bitmap, what 1 sets programme text, and what 2 shows the link-load
     * failure toast.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (convertViewMap != null) {
                        // The view is looked up again at delivery time; if `clearView` has emptied
                        // the map meanwhile, the result is dropped.
                        View view = convertViewMap.get(msg.arg1);
                        if (view != null) {
                            ImageView imageView = (ImageView)view.findViewById(R.id.hot_pic);
                            imageView.setImageBitmap((Bitmap)msg.obj);
                        }
                    }
                    break;
                case 1:
                    if (convertViewMap != null) {
                        View view = convertViewMap.get(msg.arg1);
                        if (view != null) {
                            TextView textView = (TextView)view.findViewById(R.id.hot_program);
                            textView.setText((String)msg.obj);
                        }
                    }
                    break;
                case 2:
                    // Sent only from `LoadLinkLink.onPostExecute` when no link set could be
                    // obtained.
                    Toast.makeText(mActivity, "加载播放地址失败，请稍后再试", Toast.LENGTH_LONG).show();
                    break;

            }
        }
    };


    /**
     * Returns the live list, not a copy, so changes made by a caller show up in the adapter.
     */
    public List<HotChannel> getmHotChannels() {
        return mHotChannels;
    }

    /**
     * Unlike `setHotChannel`, this does not call `notifyDataSetChanged`, so the list view is not
     * redrawn until something else triggers it.
     */
    public void setmHotChannels(List<HotChannel> mHotChannels) {
        this.mHotChannels = mHotChannels;
    }

    /**
     * A null list counts as zero rows.
     */
    @Override
    public int getCount() {
        return mHotChannels != null ? mHotChannels.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mHotChannels != null ? mHotChannels.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A single holder shared by all rows and overwritten each time a new row is built; only the
     * row being built in the current `getView` call uses it.
     */
    private ViewHolder mViewHolder;

    /**
     * The `convertView` passed in is never used: a position gets its view from `convertViewMap` if
     * cached, otherwise a new row is inflated, filled, cached and returned. Only the first build
     * of a position sets its count, click handler, size and loads.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        // A cached row is returned as is, so its viewer count and click handler stay those from
        // when it was built.
        if (convertViewMap != null && convertViewMap.get(position) != null) {//如果有了，从缓存中获取视图
            DebugUtil.debug("从缓存中获取视图" + position);
            view = convertViewMap.get(position);

        } else {

            DebugUtil.debug("从新生成视图");
            mViewHolder = new ViewHolder();
            view = mInflater.inflate(R.layout.hot_play_item, null);
            mViewHolder.mScreenCapture = (ImageView)view.findViewById(R.id.hot_pic);
            mViewHolder.mPlayButton = (ImageView)view.findViewById(R.id.hot_play);
            mViewHolder.mCount = (TextView)view.findViewById(R.id.hot_count);
            mViewHolder.mCurProgram = (TextView)view.findViewById(R.id.hot_program);
            mViewHolder.mLinearLayout = (FrameLayout)view.findViewById(R.id.hot_linear);
            // The count is written only here, so a later change to the channel's count does not
            // reach an already cached row.
            mViewHolder.mCount.setText(mHotChannels.get(position).getCount() + "人观看");
            // The listener captures `position`, so it reads whatever channel sits at that position
            // in `mHotChannels` when tapped.
            mViewHolder.mPlayButton.setOnClickListener(new View.OnClickListener () {

                @Override
                public void onClick(View v) {

                    if (mHotChannels != null) {
                        channelId = mHotChannels.get(position).getChannelId();
                        channelName = mHotChannels.get(position).getChannelName();
                        // Links already in the application's map are used at once; only a miss
                        // starts `LoadLinkLink`.
                        if (mApp.getmLinkMap().get(channelId) != null) {
                            linkDetails.clear();
                            linkDetails.addAll(mApp.getmLinkMap().get(channelId).getLinkList());
                            // With exactly one link the player starts directly; with zero or
                            // several links the sorted popup list is shown instead.
                            if (linkDetails.size() == 1) {

                                try {
                                    MobclickAgent.onEvent(mActivity, "viewlive", channelName);
                                    Intent intent = new Intent();
                                    // `VideoBuffer` receives the link URL, quality, channel id and
                                    // name; the popup path also adds "source".
                                    intent.putExtra("liveLink", linkDetails.get(0).getUrl());
                                    intent.putExtra("quality", linkDetails.get(0).getQuality());
                                    intent.putExtra("tvId", channelId);
                                    intent.putExtra("tvName", channelName);
                                    intent.setClass(mActivity, VideoBuffer.class);
                                    mActivity.startActivity(intent);
                                    mPopupWindow.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Sorted in place with `LinkCompator` before being passed to
                                // `mLinkAdapter`, so popup row positions match `linkDetails`
                                // indices in `LinkItemClickListener`.
                                Collections.sort(linkDetails, new LinkCompator());
                                mLinkAdapter.setLinkDetails(linkDetails);
                                mPopHandler.sendEmptyMessage(0);
                            }
                        } else {
                            // Each tap on an uncached channel starts a new load; `channelId` is
                            // already set, and the task copies it when it is created.
                            new LoadLinkLink().execute(channelId);
                        }
                    }
                }
            });


            if (convertViewMap == null) {
                convertViewMap = new HashMap<Integer, View>();
            }

            // The row is cached before its image and text loads start, so handler messages for
            // this position can find it.
            convertViewMap.put(position, view);

            DisplayMetrics dm = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The screenshot frame's height is 0.5625 of the screen width; for example, a
            // 1080-pixel-wide display gives 607.5, which `intValue` cuts to 607.
            Double height = dm.widthPixels * 0.5625;
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(dm.widthPixels, height.intValue());
            mViewHolder.mLinearLayout.setLayoutParams(lp);
            // 截图

            mViewHolder.mScreenCapture.setTag(mHotChannels.get(position).getImage());
            // Clears the image before the download so nothing from an earlier bitmap shows in the
            // new row.
            mViewHolder.mScreenCapture.setImageDrawable(null);

            // The screenshot URL is set as the image view's tag first, because the download
            // callback finds the target view by searching the list for that tag.
            Constant.mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    // Marks the URL busy so a scroll stop during this download does not start a
                    // second one.
                    task.put(mHotChannels.get(position).getImage(), mHotChannels.get(position).getImage());
                    mImageDownloader.imageDownload(mHotChannels.get(position).getImage(), mViewHolder.mScreenCapture,
                            new OnImageDownload() {
                                @Override
                                public void onDownloadSucc(Bitmap bitmap, String c_url,
                                                           ImageView imageView) {
                                    try {
                                        // Looks the view up by URL tag instead of trusting the
                                        // passed view, so a bitmap only lands on an attached view
                                        // still tagged with that URL.
                                        ImageView mImageView = (ImageView)mListView.findViewWithTag(c_url);
                                        if (mImageView != null) {
                                            mImageView.setImageBitmap(bitmap);
                                            // Clearing the tag stops a later download of the same
                                            // URL from matching this view again through
                                            // `findViewWithTag`.
                                            mImageView.setTag("");
                                        }
                                        task.remove(mHotChannels.get(position).getImage());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                }
            });
            final String uuid = mHotChannels.get(position).getChannelId();
            mViewHolder.mCurProgram.setTag(uuid);
            mViewHolder.mCurProgram.setText("");
            // Same title lookup as in the scroll listener, except the position comes straight from
            // the `getView` argument.
            HotPlayAnalysis.getInstance(mActivity).analysis(uuid, mViewHolder.mCurProgram,
                    new OnPlayAnalysis() {
                        @Override
                        public void onDownloadSucc(String play, String uuid, TextView textView) {
                            switch (Constant.SCREEN) {
                                case 1:
                                    if (play.length() > 11) {
                                        play = play.substring(0, 11) + "...";
                                    }
                                    break;
                                case 2:
                                    if (play.length() > 12) {
                                        play = play.substring(0, 12) + "...";
                                    }
                                    break;
                                case 3:
                                    if (play.length() > 13) {
                                        play = play.substring(0, 13) + "...";
                                    }
                                    break;
                                case 4:
                                    if (play.length() > 14) {
                                        play = play.substring(0, 14) + "...";
                                    }
                                    break;
                                case 5:
                                    if (play.length() > 15) {
                                        play = play.substring(0, 15) + "...";
                                    }
                                    break;
                                case 6:
                                    if (play.length() > 16) {
                                        play = play.substring(0, 16) + "...";
                                    }
                                    break;
                                case 7:
                                    if (play.length() > 17) {
                                        play = play.substring(0, 17) + "...";
                                    }
                                    break;
                            }
                            Message msg = new Message();
                            msg.what = 1;
                            msg.arg1 = position;
                            msg.obj =  play;
                            mHandler.sendMessage(msg);
                        }
                    });

        }
        return view;
    }


    /**
     * Groups the child views found in one inflated row so they are looked up once while the row is
     * filled.
     */
    private class ViewHolder {

        ImageView mScreenCapture;
        ImageView mPlayButton;
        TextView mCount;
        TextView mCurProgram;
        FrameLayout mLinearLayout;

    }


    /**
     * Builds the link-choice popup once per adapter; later taps only refill `linkDetails` and show
     * it.
     */
    private void initPopupWindow() {

        mPopupView = mActivity.getLayoutInflater()
                .inflate(R.layout.link_source_list, null);
        RelativeLayout popLayout = (RelativeLayout)mPopupView.findViewById(R.id.popwindow);
        // The panel width is 85% of `FullScreen.mHeight`; for example, 1000 gives 850 pixels.
        Double width = FullScreen.mHeight * 0.85;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width.intValue(), RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        popLayout.setLayoutParams(params);
        // 名称
        mTvNameTextView = (TextView) mPopupView.findViewById(R.id.tv_name);
        // 关闭
        ImageView closeBtn = (ImageView) mPopupView.findViewById(R.id.imv_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        // popupwindow内的视图
        mLinkListView = (ListView) mPopupView.findViewById(R.id.link_listview);
        // Created here and never replaced, so the tap handlers and `LoadLinkLink` can clear and
        // refill it in place.
        linkDetails = new ArrayList<LinkDetail>();
        mLinkAdapter = new LinkAdapter(mActivity);
        mLinkListView.setAdapter(mLinkAdapter);

        mLinkListView.setOnItemClickListener(new LinkItemClickListener());

        // The popup fills the whole window and is focusable, so it takes touch and key input while
        // shown.
        mPopupWindow = new PopupWindow(mPopupView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // A background drawable is set so that touches outside the panel and the back key can
        // close the popup.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 对话框动画
        mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        mPopupWindow.update();
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        // 获取焦点
        mPopupWindow.setFocusable(true);

    }
    /**
     * Gets a channel's links off the UI thread, tries the local store before the network, and on
     * the UI thread either starts playback, shows the popup, or posts the failure toast.
     */
    class LoadLinkLink extends AsyncTask<String, Void, LiveLink> {

        /**
         * Copied from `channelId` when the task is created, so the result stays tied to the tap
         * that started it even if later taps change `channelId`.
         */
        private final String mChannelId = channelId;

        @Override
        protected LiveLink doInBackground(String... params) {
            LiveLink mLiveLink = LiveListService.getInstance(mActivity)
                    .getLiveLink(params[0]);
            // A missing or empty stored entry falls back to the network request.
            if (mLiveLink == null || mLiveLink.getLinkList().size() <= 0) {
                String reqUrl = "p2/tv/liveurls/:channel_id/:device.json";
                // Fills both placeholders; for example, channel id "abc" gives
                // "p2/tv/liveurls/abc/1.json".
                reqUrl = reqUrl.replace(":device", "1").replace(":channel_id", params[0]);
                mLiveLink = JSONUtils.parseLiveLink(reqUrl, mApp);
            }
            return mLiveLink;
        }
        @Override
        protected void onPostExecute(LiveLink result) {
            super.onPostExecute(result);

            if (result != null) {
                // The result is cached under the channel id the load was started for,
                // so the next tap skips loading.
                mApp.getmLinkMap().put(mChannelId, result);
                // If another channel was tapped while this load ran, the result is only cached;
                // neither playback nor the popup opens for the old channel.
                if (!TextUtils.equals(mChannelId, channelId)) {
                    return;
                }
                // Rebuilds the shared list from the loaded result, then follows the same one-link
                // or popup choice as the cached path in `getView`.
                linkDetails.clear();
                linkDetails.addAll(result.getLinkList());
                if (linkDetails.size() == 1) {

                    try {
                        MobclickAgent.onEvent(mActivity, "viewlive", channelName);
                        Intent intent = new Intent();
                        intent.putExtra("liveLink", linkDetails.get(0).getUrl());
                        intent.putExtra("quality", linkDetails.get(0).getQuality());
                        intent.putExtra("tvId", channelId);
                        intent.putExtra("tvName", channelName);
                        intent.setClass(mActivity, VideoBuffer.class);
                        mActivity.startActivity(intent);
                        mPopupWindow.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Sorting before `setLinkDetails` keeps the popup row order in step with
                    // `linkDetails` indices.
                    Collections.sort(linkDetails, new LinkCompator());
                    mLinkAdapter.setLinkDetails(linkDetails);
                    mPopHandler.sendEmptyMessage(0);
                }
            } else {

                // A null result means neither the store nor the request gave a link set; the
                // failure toast is shown through `mHandler`.
                Message msg = new Message();
                msg.what = 2;
                mHandler.sendMessage(msg);

            }


        }
    }
    /**
     * Starts playback for the popup row the user picks, reading the link at the same index in
     * `linkDetails`.
     */
    class LinkItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent,View view,int position,long id) {
            try {
                MobclickAgent.onEvent(mActivity, "viewlive", channelName);
                Intent intent = new Intent();
                // Index lookups depend on `linkDetails` still holding the list shown in the popup;
                // an out-of-range index is caught by the surrounding catch.
                intent.putExtra("liveLink", linkDetails.get(position).getUrl());
                intent.putExtra("quality", linkDetails.get(position).getQuality());
                intent.putExtra("tvId", channelId);
                intent.putExtra("tvName", channelName);
                // Only this path sends the link's source; the one-link shortcuts omit it.
                intent.putExtra("source", linkDetails.get(position).getSource());
                intent.setClass(mActivity, VideoBuffer.class);
                mActivity.startActivity(intent);
                mPopupWindow.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
