/*
 * Shows a movie screen: a header with two banner images above a paged list of movie entries
 * fetched from the server in the background. When the list is empty, onResume calls init, which
 * starts one LoadData task for the banner list and one for page 1. Both tasks write shared fields
 * of the activity: the item list, the running position counter, the page number and the isload
 * flag that gates the next request. Scrolling to the last row fetches the next page. The handler
 * hides the loading overlay after the first successful page, and tapping a row hands its data to
 * the detail screen through a static field.
 */
package com.elritia.mobiletv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elritia.mobiletv.adapter.DVDAdapter;
import com.elritia.mobiletv.common.BitmapUtil;
import com.elritia.mobiletv.common.Constant;
import com.elritia.mobiletv.common.ManifestMetaData;
import com.elritia.mobiletv.common.DebugUtil;
import com.elritia.mobiletv.common.LoadImage;
import com.elritia.mobiletv.entity.DVDHeadInfo;
import com.elritia.mobiletv.entity.DVDItem;
import com.elritia.mobiletv.widget.DVDInfo;
import com.elritia.mobiletv.xmlparser.DVDFactory;
import com.elritia.mobiletv.xmlparser.DVDHeadFactory;
import com.tencent.exmobwin.banner.AdListener;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DVDActivity extends Activity implements View.OnClickListener,AdListener,AbsListView.OnScrollListener,AdapterView.OnItemClickListener{
	private ListView listView=null;	
	private DVDHeadFactory headFactory=null;
	private DVDFactory dvdFactory=null;
	private ImageView headimage_one=null;
	private ImageView headimage_two=null;
	private ArrayList<DVDHeadInfo> headList=null;
	private ArrayList<DVDItem> dvdItems=null;
	/**
	 * Running index given to each loaded item as its bitmap id; it also counts loaded items, so
	 * zero means no page has arrived yet.
	 */
	private int position=0;
	private LoadImage loadImage=null;
	private LoadData loadhead=null;
	private LoadData loadData=null;
	private DVDAdapter adapter=null;	
	private View fooder=null;
	/**
	 * Next page to request; it starts at 2 because init requests page 1 itself.
	 */
	private int page=2;
	/**
	 * Set true when a load finishes and cleared when a scroll-triggered request starts, so
	 * scrolling has only one page request in flight.
	 */
	private boolean isload=false;
	private View dvdBg =null;
	private View hread=null;
	private TextView videoTitle;
	private ConnChangeReceiver mReceiver;
	private View mLoadingView=null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dvd);
		dvdBg = findViewById(R.id.dvd_bg);
		listView=(ListView)findViewById(R.id.dvd_listView);	
		// A translucent overlay covers the whole content until the first page arrives.
		mLoadingView = getLayoutInflater().inflate(R.layout.loading, null);
		mLoadingView.setBackgroundColor(Color.argb(155, 0, 0, 0));
		addContentView(mLoadingView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,FrameLayout.LayoutParams.FILL_PARENT));	
		IntentFilter mFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// activity.
		mReceiver = new ConnChangeReceiver(this);
		registerReceiver(mReceiver, mFilter);	
		
		LayoutInflater inflater = getLayoutInflater();
		hread =inflater.inflate(R.layout.dvd_head, null);
		fooder=inflater.inflate(R.layout.footer, null);
		dvdItems= new ArrayList<DVDItem>();
		headimage_one=(ImageView)hread.findViewById(R.id.dvd_head_one);
		headimage_two=(ImageView)hread.findViewById(R.id.dvd_head_two);
		headimage_one.setOnClickListener(this);
		headimage_two.setOnClickListener(this);	
		adapter=new DVDAdapter(dvdItems,this);
		videoTitle= (TextView)findViewById(R.id.header_title);
		videoTitle.setText("电影");
	

		// On older platform versions headers must be added before setAdapter, so this order
		// matters; the header takes list position 0.
		listView.addHeaderView(hread, null,  true);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		
		headList = new ArrayList<DVDHeadInfo>();
		page=2;
		position=0;
		dvdBg.setBackgroundColor(Color.WHITE);
		
	}

	@Override
	public void onReceiveAd() {
		
	}

	@Override
	public void onReceiveFailed(int errorId) {
		switch(errorId){
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// An empty list on resume, for example after a failed first load, starts loading again.
		if (dvdItems==null||dvdItems.size()==0) {
			init();
		}
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	public void init(){
		if(mLoadingView.getVisibility()==View.GONE)
			mLoadingView.setVisibility(View.VISIBLE);	
		loadImage=new LoadImage();

		// Thumbnail size depends on Constant.SCREEN: 1 gives 70x90, 2 or 3 give 100x120, any other
		// value 70x20.
		if(Constant.SCREEN==1){
			loadImage.setX(70);
			loadImage.setY(90);
		}else if(Constant.SCREEN==2||Constant.SCREEN==3){			
			loadImage.setX(100);
			loadImage.setY(120);
		}else{
			loadImage.setX(70);
			loadImage.setY(20);
		}
		// The two tasks run independently and may finish in either order.
		loadhead=new LoadData();
		loadhead.setIshead(true);
		loadhead.execute(ManifestMetaData.getString(DVDActivity.this, "SERVER_BASE") + "p/advertise_list?mv=a3&clientModule=3&isBanner=0&deviceType=1&cfFlag=WTV");	
		 
		loadData=new LoadData();
		loadData.setIshead(false);
		loadData.execute(ManifestMetaData.getString(DVDActivity.this, "SERVER_BASE") + "p/tv_movie?reqPage=1&cfFlag=WTV&v=3.2");
	}
	
	/**
	 * Runs on the background thread. It returns null after any Exception or OutOfMemoryError,
	 * closing the stream first. On success the decoded bitmap is returned, which can itself be
	 * null if the data cannot be decoded.
	 */
	private Bitmap getheadBitmap(String path){
		InputStream in=null;
		Bitmap bitmap;
		try {
			in = new URL(path).openStream();
			bitmap = BitmapFactory.decodeStream(in);
		} catch (Exception e1) {
			try {
				if(in!=null){
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}			
			return null;
		}catch (OutOfMemoryError e2) {
			try {
				if(in!=null){
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}			
			return null;
		}catch (Throwable e) {  			 
			try {
				if(in!=null){
				in.close();
				}
			} catch (IOException e3) {				
				e3.printStackTrace();
			} 
			// Any other error is passed on after the stream is closed.
			throw e;  	  			
		}
		try {
			if(in!=null){
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	

	@Override
	public void onClick(View v) {
		// A banner opens the player only once the header list holds its entry with a link; before
		// the banners load, the list is empty and taps do nothing.
		if(v==headimage_one){
			if(headList.size()>=1&&headList.get(0).getLinkUrl()!=null){
				DebugUtil.debug(headList.get(0).getLinkUrl());
				Intent it= new Intent();
				it.putExtra("url", headList.get(0).getLinkUrl());
				it.putExtra("name", "");
				it.setClass(DVDActivity.this, DvdPlayer.class);				
				startActivity(it);				
			}
		}else if(v==headimage_two){
			if(headList.size()>=2&&headList.get(1).getLinkUrl()!=null){
				Intent it= new Intent();
				it.putExtra("url", headList.get(1).getLinkUrl());
				it.putExtra("name", "");
				it.setClass(DVDActivity.this, DvdPlayer.class);				
				startActivity(it);
			}
		}
	}
	

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// loadImage is null until init runs; it is told which rows are visible.
		if(loadImage!=null){
			loadImage.setPosition(firstVisibleItem);
			loadImage.setVisibleItemCount(visibleItemCount);
		}		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Load the next page once the last row is visible
		if(view.getLastVisiblePosition()+1==view.getCount()){
			if(isload){
				isload=false;
				loadData=new LoadData();
				loadData.setIshead(false);
				// The current page is requested and then incremented; a failed load decrements it
				// back.
				loadData.execute(ManifestMetaData.getString(DVDActivity.this, "SERVER_BASE") + "p/tv_movie?reqPage="+page+"&cfFlag=WTV&v=3.2");	
				page++;
			}
		}
		
	}
	
	
	/**
	 * One task type serves both requests; setIshead must be called before execute to choose which.
	 */
	private class LoadData extends AsyncTask<String, Void, Boolean> {
		private boolean ishead=false;
		@Override
		protected Boolean doInBackground(String... params) {
			if(ishead){
				headFactory=new DVDHeadFactory();
				// When exitsURL returns false, the task reports failure.
				if(headFactory.exitsURL(params[0])){
					headList=headFactory.getList();					
					// Only the first two header entries get their pictures loaded
					for(int i=0;headList!=null&&i<headList.size();i++){
						DVDHeadInfo info =headList.get(i);
						if(i==0&&info.getPicUrl()!=null){
							info.setBitmap(getheadBitmap(info.getPicUrl()));
						}else if(i==1&&info.getPicUrl()!=null){
							info.setBitmap(getheadBitmap(info.getPicUrl()));
						}else{
							break;
						}						
					}
				}else{
					return false;
				}				
				return true;
			}else{
				dvdFactory=new DVDFactory();
				if(dvdFactory.exitsURL(params[0])){
					List<DVDInfo> list =dvdFactory.getList();
										
					if(list!=null&&list.size()>0){
						
						// Items are appended to the shared list, and position keeps counting
						// across pages: a 10-item page 1 uses ids 0-9, and page 2 starts at 10.
						for(DVDInfo info:list){
							info.setBitmapId(position);
							DVDItem item = new DVDItem(loadImage);
							item.setData(info);
							dvdItems.add(item);								
		
							position++;
						}
						list.clear();
					}else{
						// An empty page counts as failure, which onPostExecute treats as the end
						// of the data.
						return false;
					}
				}else{
					return false;
				}				
				return true;
			}
			
		}
		@Override
		protected void onPostExecute(final Boolean success) {
			// Whatever bitmaps were fetched are applied, whether or not the task succeeded.
			if (ishead){
				for(int i=0;headList!=null&&i<headList.size();i++){
					DVDHeadInfo info =headList.get(i);
					Bitmap bp = info.getBitmap();
					if(bp!=null){
						if(i==0){
							headimage_one.setBackgroundDrawable(null);
							headimage_one.setImageBitmap(BitmapUtil.toCornerShadowFour(bp, 3, 2));
						}else if(i==1){
							headimage_two.setBackgroundDrawable(null);
							headimage_two.setImageBitmap(BitmapUtil.toCornerShadowFour(bp, 3, 2));
						}else{
							break;
						}	
					}
				}
				isload=true;
				
			}else{
				if (success) {
					adapter.setSize(dvdItems.size());
					adapter.notifyDataSetChanged();
					isload=true;
					dvdBg.setBackgroundColor(Color.WHITE);

					// Every successful page posts a message, but the handler only acts while the
					// overlay is visible.
					Message msg = new Message();
					mHandler.sendMessage(msg);					
					
				}else{
					// Failing with no items removes the header and leaves isload true, so
					// scrolling can retry. Failing later removes the footer, restores the page and
					// leaves isload false, so scrolling makes no more requests.
					if(position==0){	
						listView.removeHeaderView(hread);
						isload=true;
					}else{
						if(!success){
							listView.removeFooterView(fooder);
							page--;
							isload=false;
						}
					}
				}
			}
			
		}
		private void setIshead(boolean ishead) {
			this.ishead = ishead;
		}
		
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Header and footer rows report id -1, so only list rows pass; position minus one skips
		// the single header to index dvdItems.
		if(id!=-1){
			Intent intent = new Intent();
			intent.setClass(DVDActivity.this, DVDPageActivity.class);
			if (position-1 >=0) {
				// The detail screen reads its data from this static field, so it must be set
				// before starting.
				DVDPageActivity.dvd_data=dvdItems.get(position-1).getData();
				MobclickAgent.onEvent(this, "clickDVD", dvdItems.get(position-1).getData().getName());
				startActivity(intent);
				getParent().overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			}
		}		
	}
	// Hides the loading overlay and adds the footer after the first page has loaded
	Handler mHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {  
	      // Checking that the overlay is visible means the footer is added only once.
	      if(mLoadingView!=null&&mLoadingView.getVisibility()==View.VISIBLE){
	    	  mLoadingView.setVisibility(View.GONE);
	    	  listView.addFooterView(fooder, null, true);
	      }
	    }
	  };

	@Override
	public void onBackPressed() {		
		exit();
	}
	/**
	 * Confirming finishes the activity and then ends the whole process; cancelling just closes the
	 * dialog.
	 */
	private void exit() {
		new AlertDialog.Builder(this)
				.setTitle("退出")
				.setMessage("是否退出?")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								DVDActivity.this.finish();
								System.exit(0);
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}
	
	
}
