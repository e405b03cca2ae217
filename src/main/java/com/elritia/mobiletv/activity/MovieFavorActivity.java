/*
 * Shows the user's stored favourite movies in a three-column paged grid and opens a movie's detail
 * page when a cell is tapped. Pages of up to nine items are read from LiveListService by loadData,
 * appended to mFavorList and announced to mHandler, which switches between the grid and the "no
 * favourites" text. onResume resets paging and reloads from page 1, and onScrollStateChanged
 * fetches further pages while hasMoreData holds. The delete button toggles a delete mode, and
 * while it is on, item clicks are ignored.
 */
package com.elritia.mobiletv.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elritia.mobiletv.R;
import com.elritia.mobiletv.adapter.MovieFavorAdapter;
import com.elritia.mobiletv.common.DebugUtil;
import com.elritia.mobiletv.common.FullScreen;
import com.elritia.mobiletv.entity.VideoDetail;
import com.elritia.mobiletv.sqlite.LiveListService;
import com.elritia.mobiletv.widget.PageGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 电影收藏
 *
 */
@SuppressLint("HandlerLeak")
public class MovieFavorActivity extends BaseActivity implements View.OnClickListener,
	AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
    /**
     * Used as the Context for the adapter, the data service and the detail Intent.
     */
    private Activity mActivity = this;
    private TextView mTitle;
    private MovieFavorAdapter mAdapter;
    private PageGridView mGridView;
    private RelativeLayout mBack;
    private TextView mBackText;
    /**
     * Backing list handed to the adapter; between resumes it only grows, with each loaded page
     * appended at the end.
     */
    private List<VideoDetail> mFavorList;
    private TextView mNoFavor;

    /**
     * Number of the last page requested; loadData is always called with ++page, so the first
     * request after a reset asks for page 1.
     */
    private int page = 0;

    /**
     * Becomes false once a page returns fewer than nine items or null, which stops
     * onScrollStateChanged from requesting more.
     */
    private boolean hasMoreData = true;

    private RelativeLayout mDel;

    /**
     * True while the grid is in delete mode; flipped by each tap on the delete button.
     */
    private boolean isStateDel = false;

    private ImageView mFavorDelIV = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.movie_favor);
        new FullScreen(this);
        init();
    }

    // 组件初始化
    void init() {
        mBackText = (TextView) findViewById(R.id.tv_parent);
        mBack = (RelativeLayout) findViewById(R.id.rl_back);
        mFavorDelIV = (ImageView) findViewById(R.id.iv_favor_del);
        mNoFavor = (TextView) findViewById(R.id.no_favor);
        mDel = (RelativeLayout) findViewById(R.id.rl_favor_del);

        mTitle = (TextView) findViewById(R.id.header_title);
        mTitle.setText("电影收藏");

        mBack.setVisibility(View.VISIBLE);
        mDel.setVisibility(View.VISIBLE);
        mBack.setOnClickListener(this);
        mDel.setOnClickListener(this);

        mFavorList = new ArrayList<VideoDetail>();

        mGridView = (PageGridView) findViewById(R.id.gv_movie);

        mAdapter = new MovieFavorAdapter(mFavorList, mActivity, mGridView);
        mGridView.setAdapter(mAdapter);
        // Three columns against a page size of nine means each full page adds three rows.
        mGridView.setNumColumns(3);
        mGridView.setOnItemClickListener(this);
        mGridView.setOnScrollListener(this);
    }

    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Resetting page and clearing the list before loading makes every resume rebuild the grid
        // from page 1; without the clear, page 1 would be appended again after the items already
        // shown.
        page = 0;
        mFavorList.clear();
        loadData(++page);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Reads one page of up to nine favourites synchronously on the calling thread, appends it and
     * posts a message so mHandler updates the views. Example: with 20 favourites, pages 1 and 2
     * return 9 each and keep hasMoreData true, and page 3 returns 2 and sets it false.
     */
    void loadData(int page) {
        DebugUtil.debug("加载电影收藏第[" + page + "]页");
        List<VideoDetail> favors = LiveListService
                .getInstance(mActivity).loadFavorMovie(page, 9);

        // A null result is treated as the end of the data and reported with message 1.
        if (favors != null) {
            mFavorList.addAll(favors);
            Message msg = new Message();
            msg.what = 0;
            mHandler.sendMessage(msg);
            // 是否继续加载
            if (favors.size() == 9) {
                hasMoreData = true;
            } else {
                hasMoreData = false;
            }
        } else {
            hasMoreData = false;
            Message msg = new Message();
            msg.what = 1;
            mHandler.sendMessage(msg);
        }
        // onScrollStateChanged shows the footer just before calling this load, so hiding it here
        // ends that cycle.
        mGridView.updateFooter(View.GONE);
    }

    /**
     * Message 0 means a page was appended, and message 1 means the service returned nothing.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mGridView.setVisibility(View.VISIBLE);
                    mNoFavor.setVisibility(View.GONE);
                    mAdapter.setmFavorList(mFavorList);
                    break;
                case 1:
                    // The grid is hidden only when nothing has been loaded at all, so a null later
                    // page leaves the earlier items on screen.
                    if (mFavorList == null || mFavorList.size() == 0) {
                        mNoFavor.setVisibility(View.VISIBLE);
                        mGridView.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    @Override
    protected void applicationDidEnterForeground() {

    }

    @Override
    protected void applicationDidEnterBackground() {
	
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                onBackPressed();
                break;
            case R.id.rl_favor_del:
                // 控制是否可删除
                isStateDel = !isStateDel;
                // In delete mode the item click listener is removed, so tapping a cell does not
                // open the detail page; leaving the mode restores it.
                if (isStateDel) {
                    mGridView.setOnItemClickListener(null);
                    mFavorDelIV.setImageResource(R.drawable.favor_del_02);
                } else {
                    mGridView.setOnItemClickListener(this);
                    mFavorDelIV.setImageResource(R.drawable.favor_del_01);
                }
                // Called on every toggle, in both directions, after the icon has been swapped.
                mAdapter.setDisplayCloseBtn();
                
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // 跳转电影详情
        Intent mIntent = new Intent();
        mIntent.setClass(mActivity, MovieDetailActivity.class);
        // position indexes mFavorList directly, which lines up because the adapter was built on
        // this same list.
        mIntent.putExtra("video_id", mFavorList.get(position).getId());
        startActivity(mIntent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

        MobclickAgent.onEvent(mActivity, "movie_browse_detail", mFavorList.get(position).getName());
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads the next page only when the last cell is visible and the previous page was full.
        if (view.getLastVisiblePosition() == view.getCount() - 1 && hasMoreData) {
            mGridView.updateFooter(View.VISIBLE);
            loadData(++page);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish() and the exit animation run after the default back handling.
        finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
}
