/*
 * Shows a three-column grid of recently played teleplays or movies, chosen by the "video_type"
 * extra, loaded from LiveListService nine rows at a time. Every onResume starts over from page 1,
 * and reaching the last item on a scroll-state change loads the next page while hasMoreData holds.
 * loadData appends to recentPlaylist and posts a message to mHandler, which hands the whole
 * accumulated list to the adapter.
 */
package com.elritia.mobiletv.activity;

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
import com.elritia.mobiletv.adapter.RecentPlayVideoAdapter;
import com.elritia.mobiletv.common.DebugUtil;
import com.elritia.mobiletv.common.FullScreen;
import com.elritia.mobiletv.common.GloabApplication;
import com.elritia.mobiletv.entity.VideoDetail;
import com.elritia.mobiletv.sqlite.LiveListService;
import com.elritia.mobiletv.widget.PageGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Title: 最近播放电影或电视剧Activity
 * 
 * Description: 分页加载并显示最近播放的电影或电视剧
 */
public class RecentPlayVedio extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {



	private RecentPlayVideoAdapter adapter;
	private TextView mBackText;
	private RelativeLayout mBack;
	private TextView mTitle;

	private RelativeLayout mDel;
	private PageGridView mGridView;
	private TextView mNoFavor; 
	
	/**
	 * Number of the last page requested; it is 0 before any load, and pages are 1-based because
	 * callers pass ++page.
	 */
	private int page = 0;
	private boolean hasMoreData = true;
	/**
	 * Every page loaded since the last onResume, in load order; the adapter gets this same list
	 * and onItemClick indexes it, so grid positions match list indexes.
	 */
	private List<VideoDetail> recentPlaylist;
	
	private boolean isStateDel = false;
	
	private ImageView mFavorDelIV = null;
	String videoType;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teleplay_favor);
        new FullScreen(RecentPlayVedio.this);  
		init();
	}

	void init() {
		mBackText = (TextView)findViewById(R.id.tv_parent);
		mBack = (RelativeLayout) findViewById(R.id.rl_back);
		mFavorDelIV = (ImageView)findViewById(R.id.iv_favor_del);
		mNoFavor = (TextView) findViewById(R.id.no_favor);
		mDel = (RelativeLayout) findViewById(R.id.rl_favor_del);
		mTitle = (TextView) findViewById(R.id.header_title);
		mBack.setVisibility(View.VISIBLE);
		mDel.setVisibility(View.VISIBLE);
		mBack.setOnClickListener(this);
		mDel.setOnClickListener(this);
		// Only the exact string "1" selects the teleplay title and the teleplay detail screen; any
		// other value is treated as a movie.
		videoType = getIntent().getStringExtra("video_type");	 
		if(videoType.equals("1")){
			mTitle.setText("电视剧最近观看");
		}else{
			mTitle.setText("电影最近观看");
		}  
		recentPlaylist = new ArrayList<VideoDetail>();
		mGridView = (PageGridView) findViewById(R.id.gv_movie);
		adapter = new RecentPlayVideoAdapter(RecentPlayVedio.this,mGridView,(GloabApplication)getApplication());
		adapter.setVideoType(videoType);
		mGridView.setAdapter(adapter);
		mGridView.setNumColumns(3);
		mGridView.setOnItemClickListener(this);
		mGridView.setOnScrollListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Clearing and restarting at page 1 on each resume rebuilds the list instead of appending
		// the same rows again after returning from a detail screen.
		page = 0;
		recentPlaylist.clear();
		loadData(++page);
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * 查询最近播放视频,并判断是否存在更多数据,
	 * 可用于下一页的数据是否需要显示
	 */
	void loadData(int page){
		DebugUtil.debug("加载电影或电视剧最近播放第[" + page + "]页");
		// Asks for up to 9 rows; a full page of 9 is taken to mean more may follow. For example,
		// 20 stored plays give pages of 9, 9 and 2, and hasMoreData turns false after the third.
		List<VideoDetail> list = LiveListService.getInstance(this).loadRecentPlayVideo(videoType, page, 9);
		DebugUtil.error("print", "list size   " + list);
		
		if (list != null) {
			recentPlaylist.addAll(list);
			
			// The grid is updated through mHandler rather than directly, so the adapter sees the
			// new items after this call returns.
			Message msg = new Message();
			msg.what = 0;
			mHandler.sendMessage(msg);
			
			
			if(list.size() == 9){
				hasMoreData = true;
			}else{
				hasMoreData = false;
			}
			
		} else {
			hasMoreData = false;
			
			Message msg = new Message();
			msg.what = 1;
			mHandler.sendMessage(msg);
			
		}
		
		// 8 is the value of View.GONE, while the scroll listener passes 0 (View.VISIBLE) before
		// loading; this runs after every load, found or not.
		mGridView.updateFooter(8);
	}

		

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mGridView.setVisibility(View.VISIBLE);
				mNoFavor.setVisibility(View.GONE);
				adapter.setItems(recentPlaylist);
				break;
			case 1:
				// The views are hidden only when nothing at all has been loaded; a null result on
				// a later page leaves the rows already shown alone.
				if ((recentPlaylist == null) || (recentPlaylist.size() == 0)) {
					mNoFavor.setVisibility(View.GONE);
					mGridView.setVisibility(View.GONE);
				}
				break;
			}
		};

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			// 返回
			onBackPressed();
			break;
		case R.id.rl_favor_del:
			// Each press flips the mode. The click listener is removed while delete mode is on, so
			// a tap cannot open a detail screen, and setDisplayCloseBtn is called on both
			// transitions.
			isStateDel = !isStateDel;
			if(isStateDel){
				mGridView.setOnItemClickListener(null);
				mFavorDelIV.setImageResource(R.drawable.favor_del_02);
			}else{
				mGridView.setOnItemClickListener(this);
				mFavorDelIV.setImageResource(R.drawable.favor_del_01);
			}
			adapter.setDisplayCloseBtn();
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent mIntent = new Intent();
		if(videoType.equals("1")){
			mIntent.setClass(RecentPlayVedio.this, TeleplayDetailActivity.class);
			MobclickAgent.onEvent(RecentPlayVedio.this, "teleplay_browse_detail", recentPlaylist.get(position).getName());
		}else{
			MobclickAgent.onEvent(RecentPlayVedio.this, "movie_browse_detail", recentPlaylist.get(position).getName());
			mIntent.setClass(RecentPlayVedio.this, MovieDetailActivity.class);
		}
		mIntent.putExtra("video_id", recentPlaylist.get(position).getId());
		startActivity(mIntent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left); 

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Runs on any scroll-state change. When the last item is visible and the previous page was
		// full, the counter advances and the next page loads on this thread; for example, after
		// page 1 returned 9 rows, reaching the end loads page 2.
		if(view.getLastVisiblePosition() == view.getCount()-1 && hasMoreData == true){
			// 更新footer 为显示
			mGridView.updateFooter(0);
			loadData(++page);
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out); 
	}

	@Override
	protected void applicationDidEnterForeground() {
		
	}

	@Override
	protected void applicationDidEnterBackground() {
		
	}
}
