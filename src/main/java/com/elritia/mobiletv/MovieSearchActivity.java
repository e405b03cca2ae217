/*
 * A keyword search screen for videos. Pressing Enter in the text field resets paging and starts a
 * QueryTask, which fetches one page of VideoDetail results in the background and appends them to
 * mSearchResult. UI changes go through mHandler by message code: 0 shows the loading overlay, 1
 * the list, 2 a toast and 3 the no-result note. The fields page, isLoading and hasMoreData are
 * shared between the key listener, the task and the scroll listener, so that reaching the list
 * bottom fetches the next page. Tapping a result opens MovieDetailActivity with its video id.
 */
package com.elritia.mobiletv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elritia.mobiletv.adapter.MovieAdapter;
import com.elritia.mobiletv.common.JSONUtils;
import com.elritia.mobiletv.entity.VideoDetail;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class MovieSearchActivity extends Activity implements View.OnClickListener, AbsListView.OnScrollListener {
	private Activity mActivity = this;
	private ListView mListView;
	private ImageView mClearBtn;			// 清除图标
	private RelativeLayout mCancelBtn;
	private View loading = null;
	private TextView mNote;						// 无搜索结果提示
	private MovieAdapter mAdapter;						// 搜索结果列表
	private List<VideoDetail> mSearchResult ;		// 搜索关键词结果
	private EditText mSearchContentEditText;
	private String mSearchContent;	
	/**
	 * Starts true so that scrolling cannot start a page fetch before the first search has run.
	 */
	private boolean isLoading = true;//判断listview是否正在加载
	/**
	 * Holds the last page number requested; QueryTask pre-increments it, so after a reset to 0 the
	 * first request asks for page 1.
	 */
	private Integer page = 0;//页数控制
	private boolean hasMoreData = true;//是否还有更多数据标志
	private QueryTask mQueryTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.movie_search);
		init();
	}
	
	/**
	 * 方法描述：初始化内容
	 */
	void init(){
		mSearchContentEditText=(EditText) findViewById(R.id.search_content);
		mSearchContentEditText.setOnKeyListener(mKeyListener);
		
		mClearBtn=(ImageView) findViewById(R.id.btn_clear);
		mClearBtn.setOnClickListener(this);
		
		mListView=(ListView) findViewById(R.id.lv_movie);
		mCancelBtn=(RelativeLayout) findViewById(R.id.rl_cancel);
		mCancelBtn.setOnClickListener(this);
		mNote = (TextView) findViewById(R.id.no_data);
		loading = findViewById(R.id.loading);
		loading.setBackgroundColor(Color.argb(155, 0, 0, 0));
		// mSearchResult is still null here; onPostExecute creates the list and hands it to the
		// adapter through setMovieList once the first results arrive.
		mAdapter=new MovieAdapter(mSearchResult,mActivity,mListView);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new MovieItemOnClick());
		
		mListView.setOnScrollListener(this);
	}
	
	@Override
	public void onBackPressed() {
		this.finish();
		this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/***
	 * 关键字搜索
	 */
	View.OnKeyListener mKeyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Acts only on the key release, so one Enter press starts a single search rather than
			// one per down and up event.
			if (keyCode == KeyEvent.KEYCODE_ENTER
					&& event.getAction() == KeyEvent.ACTION_UP) {
				InputMethodManager imm = (InputMethodManager) v.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),
							0);

				}
				mSearchContent=mSearchContentEditText.getText().toString().trim();
				// Blank or whitespace-only input never reaches the network and only posts message
				// 2, the prompt toast.
				if(mSearchContent.length()>0){
					Message msg=new Message();
					msg.what=0;
					mHandler.sendMessage(msg);
					//新的搜索，清空上次结果
					if(mSearchResult!=null){
						mSearchResult.clear();
						mAdapter.notifyDataSetChanged();
					}
					//获取数据
					page = 0;
					MobclickAgent.onEvent(mActivity, "searchVideo", mSearchContent);
					if (mQueryTask != null) {
						// A cancelled AsyncTask does not run onPostExecute, so a late answer for
						// the previous keyword is not appended to the new results.
						mQueryTask.cancel(true);
					}
					mQueryTask = new QueryTask();
					mQueryTask.execute();
					return true;
				}
				else{
					Message msg=new Message();
					msg.what=2;
					mHandler.sendMessage(msg);
				}
				
				return true;
			}
			return false;
		}
	};
	
	class QueryTask extends AsyncTask<Void,Void,List<VideoDetail>>{

		@Override
		protected List<VideoDetail> doInBackground(Void... params) {
			isLoading = true;
			try {
				// Fills the URL template with category 3, the keyword URL-encoded as UTF-8, the
				// next page number and device 1; for example, a second page request after page 1
				// becomes page 2.
				return JSONUtils.parseVideoDetailList("http://video.example/p1/video/search/:video_cate_id/:keyword/:page/:device.json".replace(":video_cate_id",String.valueOf(3))
						.replace(":keyword",URLEncoder.encode(mSearchContent, "UTF8")).replace(":page", String.valueOf(++page)).replace(":device", "1"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Reached only when encoding fails; onPostExecute handles null like an empty page.
			return null;
		}
		@Override
		protected void onPostExecute(List<VideoDetail> result) {
			super.onPostExecute(result);
			if(result!=null && result.size()>0){
				if(mSearchResult==null){
					mSearchResult=new ArrayList<VideoDetail>();
				}
				Message msg=new Message();
				msg.what=1;
				mHandler.sendMessage(msg);
				mSearchResult.addAll(result);
				mAdapter.setMovieList(mSearchResult);
				// A page with fewer than 24 items is taken as the last one: 24 items keeps paging
				// on, while 10 items stops further scroll loads.
				if(result.size() < 24){
					hasMoreData = false;
				}else{
					hasMoreData = true;
				}
				isLoading = false;
			}else{
				isLoading = false;
				hasMoreData = false;
				Message msg=new Message();
				// An empty page after earlier results keeps the list shown with code 1, while an
				// empty first search shows the no-result note with code 3.
				msg.what=(mSearchResult!=null && mSearchResult.size()>0) ? 1 : 3;
				mHandler.sendMessage(msg);
			}
		}
		
	}
	
	Handler mHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				loading.setVisibility(View.VISIBLE);
				mNote.setVisibility(View.GONE);
				mListView.setVisibility(View.GONE);
				break;
			case 1:
				loading.setVisibility(View.GONE);
				mNote.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				break;
			case 2:
				Toast.makeText(mActivity, "请输入搜索文本", Toast.LENGTH_LONG).show();
				break;
			case 3:
				loading.setVisibility(View.GONE);
				mNote.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			
		}
		
	};
	
	
	
	public class MovieItemOnClick implements
			android.widget.AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			VideoDetail movie = mSearchResult.get(position);
			Intent mIntent = new Intent();
			mIntent.setClass(mActivity, MovieDetailActivity.class);
			mIntent.putExtra("video_id", movie.getId());
			startActivity(mIntent);
			MovieSearchActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}

	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_clear:
			// Clearing the text also empties the shown results, but page and hasMoreData keep
			// their values until the next search resets them.
			mSearchContentEditText.setText("");
			if(mSearchResult!=null){
				mSearchResult.clear();
				mAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.rl_cancel:
			// The cancel button leaves the screen the same way as the back key, including its exit
			// animation.
			this.onBackPressed();
		}
	}
	
	/****************************友盟统计**************************/
	@Override
	protected void onPause() {
		super.onPause();
		// The analytics agent's onPause and onResume are paired with the activity lifecycle so
		// that page time is recorded.
		MobclickAgent.onPause(mActivity);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(mActivity);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A next-page fetch starts only when the last row is visible, no fetch is running and the
		// previous page was full.
		if(view.getLastVisiblePosition() == view.getCount()-1 && !isLoading && hasMoreData){
			//滑到列表底部时加载下一页
			mQueryTask = new QueryTask();
			mQueryTask.execute();
		}
	}
}
