/*
 * Lists the locally stored favourite movies in a three-column PageGridView, nine per page, read
 * synchronously through LiveListService. Each onResume clears the list and reloads from page 1.
 * Further pages are appended when scrolling stops with the last item visible and the previous page
 * was full. mHandler switches between the grid and the "no favourites" text. The delete button
 * toggles a mode that detaches item clicks and calls the adapter's setDisplayCloseBtn. Otherwise
 * an item tap opens MovieDetailActivity with that movie's id.
 */
package com.elritia.mobiletv;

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

import com.elritia.mobiletv.adapter.MovieFavorAdapter;
import com.elritia.mobiletv.common.DebugUtil;
import com.elritia.mobiletv.common.FullScreen;
import com.elritia.mobiletv.entity.VideoDetail;
import com.elritia.mobiletv.sqlite.LiveListService;
import com.elritia.mobiletv.widget.PageGridView;

import java.util.ArrayList;
import java.util.List;

public class MovieFavorActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener{
	private PageGridView mGridView;
	private MovieFavorAdapter mAdapter;
	private RelativeLayout mBack;
	private RelativeLayout mDel;
	private TextView mTitle;
	private TextView mNoFavor;
	private Activity mActivity = this;
	private List<VideoDetail> mFavorList;
	/**
	 * Last page number requested; pre-incremented before each load, so the first load asks for
	 * page 1.
	 */
	private int page = 0;
	/**
	 * True only when the last page came back with exactly 9 items; gates the scroll-triggered
	 * load.
	 */
	private boolean hasMoreData = true;
	private boolean isStateDel = false;
	private ImageView mFavorDelIV = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.movie_favor);
		new FullScreen(this);
		init();
	}
	
	void init(){
		mBack = (RelativeLayout)findViewById(R.id.rl_back);
		mFavorDelIV = (ImageView)findViewById(R.id.iv_favor_del);
		mNoFavor = (TextView)findViewById(R.id.no_favor);
		mDel  =(RelativeLayout)findViewById(R.id.rl_favor_del);
		mTitle = (TextView)findViewById(R.id.header_title);
		mTitle.setText("电影收藏");
		mBack.setVisibility(View.VISIBLE);
		mDel.setVisibility(View.VISIBLE);
		mBack.setOnClickListener(this);
		mDel.setOnClickListener(this);
		
		mFavorList = new ArrayList<VideoDetail>();
		mGridView = (PageGridView)findViewById(R.id.gv_movie);
		mAdapter = new MovieFavorAdapter(mFavorList, mActivity, mGridView);
		mGridView.setAdapter(mAdapter);
		mGridView.setNumColumns(3);
		mGridView.setOnItemClickListener(this);
		mGridView.setOnScrollListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Resetting here means a favourite removed on the detail screen is gone when this screen
		// is shown again.
		page = 0;
		mFavorList.clear();
		loadData(++page);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * 本地加载收藏的电影
	 * @param page：page页
	 */
	void loadData(int page){
		DebugUtil.debug("加载电影收藏第[" + page + "]页");
		// Page size 9: with exactly 18 stored, page 2 is still full, so one more load is attempted
		// before hasMoreData turns false.
		List<VideoDetail> favors = LiveListService.getInstance(mActivity).loadFavorMovie(page, 9);
		if(favors != null){
			mFavorList.addAll(favors);
			Message msg = new Message();
			msg.what = 0;
			mHandler.sendMessage(msg);
			if(favors.size() == 9){
				hasMoreData = true;
			}else{
				hasMoreData = false;
			}
		}else{
			// A null page stops paging; message 1 shows the empty text only if nothing is loaded
			// yet, so items from earlier pages stay visible.
			hasMoreData = false;
			Message msg = new Message();
			msg.what = 1;
			mHandler.sendMessage(msg);
		}
		// The footer is shown in onScrollStateChanged before a load and hidden here after every
		// load, successful or not.
		mGridView.updateFooter(View.GONE);
	}
	
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				mGridView.setVisibility(View.VISIBLE);
				mNoFavor.setVisibility(View.GONE);
				// The accumulated list is handed back to the adapter after each appended page.
				mAdapter.setmFavorList(mFavorList);
				break;
				
			case 1:
				if(mFavorList == null || mFavorList.size() == 0){
					mNoFavor.setVisibility(View.VISIBLE);
					mGridView.setVisibility(View.GONE);
				}
				break;
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.rl_back:
			finish();
			break;
		case R.id.rl_favor_del:
			isStateDel = !isStateDel;
			if(isStateDel){
				// In delete mode the item listener is removed, so taps cannot open the detail
				// screen while close buttons are active.
				mGridView.setOnItemClickListener(null);
				mFavorDelIV.setImageResource(R.drawable.favor_del_02);
			}else{
				mGridView.setOnItemClickListener(MovieFavorActivity.this);
				mFavorDelIV.setImageResource(R.drawable.favor_del_01);
			}
			mAdapter.setDisplayCloseBtn();
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		 Intent mIntent=new Intent();
	     mIntent.setClass(mActivity,MovieDetailActivity.class);
	     // The position indexes mFavorList directly, relying on the grid showing the list in the
	     // same order.
	     mIntent.putExtra("video_id", mFavorList.get(position).getId());
	     startActivity(mIntent);
	     overridePendingTransition( R.anim.in_from_right, R.anim.out_to_left);
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		//当前显示的最后一条是数据的最后一条且还有更多数据
		if(view.getLastVisiblePosition() == view.getCount() - 1 && hasMoreData == true){
			mGridView.updateFooter(View.VISIBLE);
			loadData(++page);
		}
	}
}
