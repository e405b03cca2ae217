/*
 * Shows the locally stored favourite teleplays in a three-column grid, nine per page. Each
 * onResume empties mFavorList and loads page 1 again through loadData. Scrolling so the last cell
 * is visible loads the next page while hasMoreData is set. loadData appends each page to
 * mFavorList and posts a code to mHandler, which either shows the grid and hands the list to the
 * adapter or, when nothing is stored, shows the empty-state text. The delete button toggles a
 * delete mode that detaches item clicks and notifies the adapter.
 */
package com.elritia.mobiletv.activity;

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
import com.elritia.mobiletv.adapter.TeleplayFavorAdapter;
import com.elritia.mobiletv.common.DebugUtil;
import com.elritia.mobiletv.common.FullScreen;
import com.elritia.mobiletv.entity.VideoDetail;
import com.elritia.mobiletv.sqlite.LiveListService;
import com.elritia.mobiletv.widget.PageGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 电视剧收藏
 */
public class TeleplayFavorActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,AbsListView.OnScrollListener{
	private Activity mActivity = this;
	private TeleplayFavorAdapter mAdapter;
	private RelativeLayout mBack;		//返回
	private TextView mBackText;		//顶着文本
	private PageGridView mGridView;
	/**
	 * Last page requested, 1-based: callers pre-increment it, so after a reset to 0 the first load
	 * asks for page 1.
	 */
	private int page = 0;
	/**
	 * Stays true only while the latest page came back full (nine items).
	 */
	private boolean hasMoreData = true;
	private List<VideoDetail> mFavorList;	//收藏列表
	private TextView mNoFavor;				//无数据
	private TextView mTitle;				//标题
	private RelativeLayout mDel;
	/**
	 * While true, grid taps do nothing because the item click listener is removed.
	 */
	private boolean isStateDel = false;
	private ImageView mFavorDelIV = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teleplay_favor);
		new FullScreen(TeleplayFavorActivity.this);
		init();
	}
	
	@Override
	protected void applicationDidEnterForeground() {
		
	}
	
	@Override
	protected void applicationDidEnterBackground() {
		
	}
	/**
	 * 初始化方法
	 */
	void init()
	{
		mBackText = (TextView)findViewById(R.id.tv_parent);
		mBack = (RelativeLayout)findViewById(R.id.rl_back);
		mFavorDelIV = (ImageView)findViewById(R.id.iv_favor_del);
		mNoFavor = (TextView)findViewById(R.id.no_favor);
		mDel = (RelativeLayout) findViewById(R.id.rl_favor_del);
		mTitle = (TextView)findViewById(R.id.header_title);
		mTitle.setText("电视剧收藏");
		mBack.setVisibility(View.VISIBLE);
		mDel.setVisibility(View.VISIBLE);
		mBack.setOnClickListener(this);
		mDel.setOnClickListener(this);
		//自定义适配器
		mFavorList = new ArrayList<VideoDetail>();
		mGridView = (PageGridView)findViewById(R.id.gv_movie);
		mAdapter = new TeleplayFavorAdapter(mFavorList, mActivity,mGridView);
		mGridView.setAdapter(mAdapter);
		// Three columns, so a full nine-item page fills exactly three rows.
		mGridView.setNumColumns(3);
		mGridView.setOnItemClickListener(this);
		mGridView.setOnScrollListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(mActivity);
		// Rebuild from scratch on every resume; ++page turns the reset 0 into page 1.
		page = 0;
		mFavorList.clear();
		loadData(++page);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(mActivity);
	}
	
	/**
	 * 加载数据
	 * @param page
	 */
	void loadData(int page)
	{
		DebugUtil.debug("加载电影收藏第["+page+"]页");
		// Pages hold nine entries; page is the 1-based number passed in.
		List<VideoDetail> favors = LiveListService.getInstance(mActivity).loadFavorTeleplay(page, 9);
		if(favors!=null)
		{
			mFavorList.addAll(favors);
			Message msg = new Message();
			msg.what = 0;
			mHandler.sendMessage(msg);
			// A full page means another may follow: 20 favourites load as 9, 9, then 2, and the
			// short page clears hasMoreData.
			if(favors.size() == 9)
			{
				hasMoreData = true;
			}
			else
			{
				hasMoreData = false;
			}
		}
		else
		{
			// A null result sends code 1, which shows the empty text only if no earlier page was
			// loaded, so a null on a later page keeps the grid visible.
			hasMoreData = false;
			Message msg = new Message();
			msg.what = 1;
			mHandler.sendMessage(msg);
		}
		// Hides the footer that onScrollStateChanged shows before a load; loadData runs on the
		// calling thread, so this happens before that call returns.
		mGridView.updateFooter(View.GONE);
	}
	
	/**
	 * 控件点击事件
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			onBackPressed();
			break;
		case R.id.rl_favor_del:		//删除
			// Each press flips the mode; in delete mode item clicks are detached so a tap cannot
			// open the detail screen.
			isStateDel = !isStateDel;
			if(isStateDel)
			{
				mGridView.setOnItemClickListener(null);
				mFavorDelIV.setImageResource(R.drawable.favor_del_02);
			}
			else
			{
				mGridView.setOnItemClickListener(this);
				mFavorDelIV.setImageResource(R.drawable.favor_del_01);
			}
			mAdapter.setDisplayCloseBtn();
		}
	}
	
	public void onItemClick(AdapterView<?> arg0, View view, int position,long id) {
			Intent mIntent = new Intent();
			mIntent.setClass(mActivity, TeleplayDetailActivity.class);
			// position indexes mFavorList directly, the same list that was handed to the adapter.
			mIntent.putExtra("video_id", mFavorList.get(position).getId());
			startActivity(mIntent);
			overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			MobclickAgent.onEvent(mActivity,"teleplay_browse_detail",mFavorList.get(position).getName());
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {}
	
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// Loads the next page on any scroll-state change while the last cell is visible and the
		// previous page was full.
		int lastItem = view.getLastVisiblePosition();
		if(lastItem==view.getCount()-1)
		{
			if(hasMoreData)
			{
				mGridView.updateFooter(PageGridView.VISIBLE);
				loadData(++page);
			}
		}
	}
	
	/**
	 * Switches views by code: 0 when a page of data was added, 1 when the store returned nothing.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
				case 0:		//有收藏数据
					mGridView.setVisibility(View.VISIBLE);
					mNoFavor.setVisibility(View.GONE);
					// Passes the accumulated list, not just the newest page.
					mAdapter.setmFavorList(mFavorList);
				break;
				case 1:		//无收藏数据
					if(mFavorList==null||mFavorList.size()==0)
					{
						mNoFavor.setVisibility(View.VISIBLE);
						mGridView.setVisibility(View.GONE);				
					}
				break;
			}
		}
	};
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		// Replaces the default exit transition with a slide animation.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
}
