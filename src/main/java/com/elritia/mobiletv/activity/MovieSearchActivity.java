/*
 * Runs a movie keyword search against the server and lists the results with paging. A search
 * starts from the Enter key or the search button: both paths read the trimmed text, reset page,
 * clear old results, log an analytics event, cancel any running QueryTask and start a new one.
 * QueryTask builds the request path, parses the reply on a background thread and, in
 * onPostExecute, appends the results to mSearchResult and updates mHandler's view states.
 * Scrolling to the last row starts another QueryTask for the next page while hasMoreData is true
 * and isLoading is false. Tapping a row opens MovieDetailActivity for that movie.
 */
package com.elritia.mobiletv.activity;

import android.annotation.SuppressLint;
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

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.elritia.mobiletv.R;
import com.elritia.mobiletv.adapter.MoviesAdapter;
import com.elritia.mobiletv.common.JSONUtils;
import com.elritia.mobiletv.entity.VideoDetail;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 搜索页
 *
 */

@SuppressLint("HandlerLeak")
public class MovieSearchActivity extends AdsActivity implements View.OnClickListener,
	AbsListView.OnScrollListener{
    private Activity mActivity = this;
    private EditText mSearchContentEditText;
    private ImageView mClearBtn;
    private ListView mListView;
    /**
     * Trimmed query text, captured when a search starts and read by QueryTask on its background
     * thread.
     */
    private String mSearchContent;
    // 搜索结果列表
    private List<VideoDetail> mSearchResult;
    
    private MoviesAdapter adapter;
    private TextView mNote;
    
    private ImageView backBtn;
    
    private View loading = null;

    private RelativeLayout searchBtn;
    
    /**
     * Starts true, so no scroll-triggered load can happen before the first query finishes;
     * onPostExecute sets it back to false.
     */
    private boolean isLoading = true;
    
    /**
     * Last requested page; reset to 0 for each new query and pre-incremented inside the task, so
     * the first request asks for page 1.
     */
    private Integer page = 0;

    /**
     * The most recent task, kept so that a new search can cancel it.
     */
    private QueryTask mQueryTask;
    
    /**
     * Becomes false once a page returns fewer than 24 items or nothing.
     */
    private boolean hasMoreData = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.movie_search);
        init();
        initAd(this);
    }

    void init() {
        mSearchContentEditText = (EditText) findViewById(R.id.search_content);
        mSearchContentEditText.setOnKeyListener(mKeyListener);

        mClearBtn = (ImageView) findViewById(R.id.btn_clear);
        mClearBtn.setOnClickListener(this);

        backBtn = (ImageView) findViewById(R.id.search_back);
        backBtn.setOnClickListener(this);
        
        mListView = (ListView) findViewById(R.id.lv_movie);
        
        searchBtn =  (RelativeLayout)findViewById(R.id.rl_cancel);
        searchBtn.setOnClickListener(this);
        
        mNote = (TextView) findViewById(R.id.no_data);
        loading = findViewById(R.id.loading);
        // An alpha of 155 out of 255 over black gives a translucent dark overlay behind the
        // loading view.
        loading.setBackgroundColor(Color.argb(155, 0, 0, 0));
        adapter = new MoviesAdapter(this);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new MovieItemOnClick());
        // Image loading pauses during scroll and fling, and passing this activity as the extra
        // listener still forwards scroll events to onScrollStateChanged for paging.
        mListView.setOnScrollListener(new PauseOnScrollListener(adapter.getImageLoaderInstance(), true, true, this));
        
    }
    
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_clear:
                mSearchContentEditText.setText("");
                // The list is null until the first non-empty result arrives, hence the check.
                if (mSearchResult != null) {
                    mSearchResult.clear();
                    adapter.notifyDataSetChanged();
                }
                break;
                
            case R.id.search_back:
                onBackPressed();
                break;
                
            case R.id.rl_cancel:
                // Same sequence as the Enter path in mKeyListener; a change to one should be
                // mirrored in the other.
                mSearchContent = mSearchContentEditText.getText().toString()
                        .trim();

                if (mSearchContent.length() > 0) {
                    Message msg = new Message();
                    msg.what = 0;
                    // Message 0 shows the loading view and hides the list and the note before the
                    // request starts.
                    mHandler.sendMessage(msg);
                    page = 0;

                    if(mSearchResult != null && mSearchResult.size() > 0)
                    {
                        // onPostExecute appends, so clearing here keeps the old query's results
                        // out of the new list.
                        mSearchResult.clear();
                    }
                    
                    // 友盟统计
                    HashMap<String, String> mHashMap = new HashMap<String, String>();
                    mHashMap.put("类型", "电影搜索");
                    mHashMap.put("搜索内容", mSearchContent);
                    MobclickAgent.onEvent(mActivity, "searches", mHashMap);
					
                    if (mQueryTask != null) {
                        // Cancelling with interruption means the older task's onPostExecute does
                        // not run, so its results cannot land in the new list.
                        mQueryTask.cancel(true);
                    }
                    mQueryTask = new QueryTask();
                    mQueryTask.execute();
                } else {
                    Message msg = new Message();
                    msg.what = 2;
                    // Message 2 shows a toast asking for search text when the trimmed input is
                    // empty.
                    mHandler.sendMessage(msg);
                }
                break;
            default:
                break;
        }
        
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(mActivity);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(mActivity);
    }

    View.OnKeyListener mKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            // Acts only when Enter is released; returning false for every other key lets the
            // EditText handle typing normally.
            if (keyCode == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_UP) {
                InputMethodManager imm = (InputMethodManager) view.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard before the search so the loading view and the results
                // are not covered.
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(view.getApplicationWindowToken(),
                            0);
                }

                mSearchContent = mSearchContentEditText.getText().toString()
                        .trim();

                if (mSearchContent.length() > 0) {
                    Message msg = new Message();
                    msg.what = 0;
                    mHandler.sendMessage(msg);
                    page = 0;

                    if(mSearchResult != null && mSearchResult.size() > 0)
                    {
                        mSearchResult.clear();
                    }
                    
                    // 友盟统计
                    HashMap<String, String> mHashMap = new HashMap<String, String>();
                    mHashMap.put("类型", "电影搜索");
                    mHashMap.put("搜索内容", mSearchContent);
                    MobclickAgent.onEvent(mActivity, "searches", mHashMap);
                    
                    if (mQueryTask != null) {
                        mQueryTask.cancel(true);
                    }
                    mQueryTask = new QueryTask();
                    mQueryTask.execute();
                } else {
                    Message msg = new Message();
                    msg.what = 2;
                    mHandler.sendMessage(msg);
                }
            } else {
                return false;
            }
            return true;
        }
    };

    /**
     * Message 0 means loading, 1 means results are ready, 2 means the input is empty, and 3 means
     * the request returned nothing.
     */
    Handler mHandler = new Handler() {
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
                    // The no-data note appears only when nothing has been collected, so an empty
                    // later page keeps the loaded list visible.
                    if (mSearchResult == null || mSearchResult.size() == 0) {
                        loading.setVisibility(View.GONE);
                        mNote.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    class QueryTask extends AsyncTask<Void, Void, List<VideoDetail>> {

		@Override
		protected List<VideoDetail> doInBackground(Void... voids) {
			isLoading = true;
			List<VideoDetail> list = null;
			try {
				// Fills the path template: the category is fixed to 3, the keyword is URL-encoded
				// as UTF-8, page is pre-incremented, and the device is fixed to 1. Example: the
				// second page for "ab" becomes p3/video/search/3/ab/2/1.json with the query string
				// kept.
				list = JSONUtils.parseVideoDetailList( "p3/video/search/:video_cate_id/:keyword/:page/:device.json?client_version=android_wtv_5.2.2".replace(":video_cate_id", "3")
			    		.replace(":keyword", URLEncoder.encode(mSearchContent, "UTF8"))
			    		.replace(":page", String.valueOf(++page))
			    		.replace(":device", "1"), mApp);
			} catch (UnsupportedEncodingException e) {
				// On an encoding failure list stays null, and onPostExecute then treats it as an
				// empty result.
				e.printStackTrace();
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<VideoDetail> result) {
			super.onPostExecute(result);
			// Runs on the UI thread, so mSearchResult and the adapter are changed only there.
			if(result != null && result.size() > 0)
		    {
				if(mSearchResult == null)
				{
				    mSearchResult = new ArrayList<VideoDetail>();
				}
				
				Message msg = new Message();
				msg.what = 1;
				mHandler.sendMessage(msg);
                
				mSearchResult.addAll(result);
				// The adapter always receives the whole collected list, not just the new page.
				adapter.setItems(mSearchResult);
				
				// A page of 24 counts as full and allows another request, and anything shorter
				// ends paging.
				if(result.size() < 24)
		        {
		            hasMoreData =  false;
		        }
		        else
		        {
		            hasMoreData = true;
		        }
				
				isLoading = false;
		    }
		    else
		    {
		    	// Both flags drop, so no scroll load happens until a new search resets things.
		    	isLoading = false;
		        hasMoreData = false;
				Message msg = new Message();
				msg.what = 3;
				mHandler.sendMessage(msg);
		    }
			
		}
    	
    }
   @Override
    protected void applicationDidEnterForeground() {
	
    }

    @Override
    protected void applicationDidEnterBackground() {
	
    }
    
    public class MovieItemOnClick implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position,
				long id) {
			// position indexes mSearchResult directly, the same list handed to the adapter.
			VideoDetail movie =  mSearchResult.get(position);
			Intent intent = new Intent();
			intent.setClass(mActivity, MovieDetailActivity.class);
			intent.putExtra("video_id", movie.getId());
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			MobclickAgent.onEvent(mActivity, "movie_browse_detail", movie.getName());
		}
    }
    
    

	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int state) {
		// The previous task has already reached onPostExecute when isLoading is false, so a new
		// task is started without cancelling it, continuing from the current page.
		if(absListView.getLastVisiblePosition() == (absListView.getCount() - 1) && !isLoading && hasMoreData)
        {
            mQueryTask = new QueryTask();
            mQueryTask.execute();
        }
	}
}
