/*
 * Shows the details of one video, picked by the "video_id" intent extra, and fetches it again on
 * every resume. onResume starts LoadData, which fetches and parses the detail off the UI thread.
 * Its onPostExecute stores a non-null result in mMovie and posts REFRESH_DATA or NO_DATA to
 * mHandler. That handler fills the views, starts the poster download and reads the favourite state
 * from LiveListService. The play and favourite controls stay disabled until a refresh finds mMovie
 * set, so their click handlers run only after a load has succeeded. A favourite click flips
 * isFavor, writes or deletes the local record, then posts FAVOR_SUCCESS to update the icon and
 * show a toast.
 */
package com.elritia.mobiletv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elritia.mobiletv.common.ImageDownloader;
import com.elritia.mobiletv.common.JSONUtils;
import com.elritia.mobiletv.common.OnImageDownload;
import com.elritia.mobiletv.entity.VideoDetail;
import com.elritia.mobiletv.entity.VideoPart;
import com.elritia.mobiletv.sqlite.LiveListService;
import com.umeng.analytics.MobclickAgent;

public class MovieDetailActivity extends Activity implements View.OnClickListener{
	/**
	 * Message codes handled by mHandler: REFRESH_DATA after a successful load, NO_DATA after a
	 * failed one, FAVOR_SUCCESS after the favourite state was toggled.
	 */
	public static final int REFRESH_DATA = 1001;
	public static final int NO_DATA = 1002;
	public static final int FAVOR_SUCCESS=1003;
	
	private ImageView mMovieImage;
	private TextView mLeftScore;
	private TextView mRightScore;
	private TextView mArea;
	private TextView mViews;
	private TextView mDirector;
	private TextView mActor;
	private TextView mTime;
	private RelativeLayout mFavorLayout;
	private RelativeLayout mReturnLayout;
	private ImageButton mPlayButton;
	private TextView mDescript;
	private ImageView mExpandImageVIew;
	private TextView videoTitle;
	private ImageDownloader mDownloader;
	/**
	 * Substituted into the request URL in LoadData; MovieFavorActivity.onItemClick supplies it
	 * from a stored favourite.
	 */
	private String video_id;
	/**
	 * Records which expand/collapse icon is showing; true means the "open" icon.
	 */
	private boolean isopen = true;
	private View loading = null;
	private ImageView ivFavor;
	/**
	 * Mirrors whether a local favourite record exists for mMovie: set from the database on each
	 * refresh and flipped on each favourite click.
	 */
	private boolean isFavor = false;
	private Context mContext = this;
	/**
	 * Null until the first successful load; a later failed load leaves it as it was, so earlier
	 * data stays usable.
	 */
	private VideoDetail mMovie;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.movie_detail);
		mDownloader = new ImageDownloader();
		video_id = this.getIntent().getStringExtra("video_id");
		initView();
	}
	
	private void initView(){
		loading = findViewById(R.id.loading);
		// An alpha of 155 out of 255 makes the loading overlay a semi-transparent dark layer over
		// the content.
		loading.setBackgroundColor(Color.argb(155, 0, 0, 0));
		loading.setVisibility(View.VISIBLE);
		
		videoTitle = (TextView)findViewById(R.id.header_title);
		mMovieImage = (ImageView)findViewById(R.id.movie_image);
		mLeftScore = (TextView)findViewById(R.id.movie_left_score);
		mRightScore = (TextView)findViewById(R.id.movie_right_score);
		mArea = (TextView)findViewById(R.id.movie_area_value);
		mViews = (TextView)findViewById(R.id.views_value);
		mDirector = (TextView)findViewById(R.id.movie_director_value);
		mActor = (TextView)findViewById(R.id.movie_actor_value);
		mTime = (TextView)findViewById(R.id.movie_time_value);
		mPlayButton = (ImageButton)findViewById(R.id.movie_play);
		mPlayButton.setOnClickListener(this);
		mReturnLayout = (RelativeLayout)findViewById(R.id.rl_back);
		mReturnLayout.setVisibility(View.VISIBLE);
		mReturnLayout.setOnClickListener(this);
		mDescript = (TextView)findViewById(R.id.movie_descript);
		mExpandImageVIew = (ImageView)findViewById(R.id.movie_openText);
		mExpandImageVIew.setOnClickListener(this);
		
		mFavorLayout = (RelativeLayout)findViewById(R.id.rl_favor);
		mFavorLayout.setVisibility(View.VISIBLE);
		mFavorLayout.setOnClickListener(this);
		ivFavor = (ImageView)findViewById(R.id.iv_favor);
		
		// Disabled views ignore clicks, so play and favourite cannot dereference mMovie before
		// REFRESH_DATA enables them.
		mFavorLayout.setEnabled(false);
		mPlayButton.setEnabled(false);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(mContext);
		// Runs on every resume, so coming back from playback refetches the detail and re-reads the
		// favourite state.
		new LoadData().execute();
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(mContext);
	}
	@Override
	public void onClick(View v) {
		Intent intent;
		switch(v.getId()){
		case R.id.rl_back:
			finish();
			break;
		case R.id.movie_play:
			intent = new Intent();
			// Only the first entry of the part list supplies the stream link; the remaining extras
			// describe the same movie.
			intent.putExtra("liveLink", ((VideoPart) mMovie.getVideoPartList().get(0)).getLiveurl());
			intent.putExtra("isLive", false);
			intent.putExtra("tvName", mMovie.getName());
			intent.putExtra("source", mMovie.getSource());
			intent.setClass(MovieDetailActivity.this, VideoBuffer.class);
			intent.putExtra("video_id", mMovie.getId());
			intent.putExtra("imageUrl", mMovie.getImage().getUrl());
			startActivity(intent);
			break;
		case R.id.movie_openText:
			if (isopen) {
				isopen = false;
				mExpandImageVIew.setImageResource(R.drawable.button_close);
			 } else {
				 isopen = true;
				 mExpandImageVIew.setImageResource(R.drawable.button_open);
			 }
			break;
		case R.id.rl_favor:
			// The flag is flipped before the write, so when FAVOR_SUCCESS is handled isFavor
			// already holds the new state that picks the icon and toast.
			isFavor = !isFavor;
			if(isFavor){
				LiveListService.getInstance(this).addFavorMovie(mMovie);
				MobclickAgent.onEvent(mContext, "favorVideo", mMovie.getName());
			}else{
				LiveListService.getInstance(this).delFavorMovie(mMovie.getId());
			}
			// The icon and toast change goes through mHandler, like the load results, not straight
			// from this click.
			Message message = new Message();
			message.what = FAVOR_SUCCESS;
			mHandler.sendMessage(message);
			break;
		}
	}
	
	 @Override
	public void onBackPressed() {
			super.onBackPressed();
			 finish();
			 overridePendingTransition( R.anim.push_left_in, R.anim.push_left_out);
	 }
	 
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case REFRESH_DATA:	
				// REFRESH_DATA is only posted after mMovie is assigned, but the check still keeps
				// the controls disabled if it is null.
				if(mMovie != null){
					// Codes other than "1" to "5" leave the area label unchanged.
					switch(mMovie.getArea()){
					case "1":
						mArea.setText("内地");
						break;
					case "2":
						mArea.setText("港台");
						break;
					case "3":
						mArea.setText("欧美");
						break;
					case "4":
						mArea.setText("日韩");
						break;
					case "5":
						mArea.setText("其他");
						break;
					}
					videoTitle.setText(mMovie.getName());
					mViews.setText(mMovie.getViews());
					mDirector.setText(mMovie.getDirector());
					mActor.setText(mMovie.getStarring());
					mTime.setText(mMovie.getRelease_time());
					// The score is split at its decimal point across two views: a score whose text
					// is "8.5" puts "8" on the left and "5" on the right.
					String score = String.valueOf(mMovie.getScore());
					mLeftScore.setText(score.substring(0,score.indexOf(".")));
					if(score.indexOf(".") != -1){
						mRightScore.setText(score.substring(score.indexOf(".") + 1));
					}
					else
						mRightScore.setText("0");
					
					mDescript.setText(mMovie.getIntro());
					final String image_url = mMovie.getImage().getUrl();
					// The URL is stored as the tag and the old bitmap cleared before downloading;
					// on success the bitmap is set and the tag reset to "".
					mMovieImage.setTag(image_url);                   
					mMovieImage.setImageBitmap(null); 
					mDownloader.imageDownload(image_url, mMovieImage, "/Mobile_TV/Picture/", MovieDetailActivity.this, new OnImageDownload(){
						@Override
						public void onDownloadSucc(Bitmap mBitmap,
								String c_url, ImageView mImageView, ProgressBar mProgressBar) {
							mMovieImage.setImageBitmap(mBitmap);
							mMovieImage.setTag("");
						}
					}, null);	
					
					// Favourite state is read from local storage on every refresh, so a favourite
					// removed in MovieFavorActivity shows as not favourite when this screen
					// resumes.
					VideoDetail movie = LiveListService.getInstance(MovieDetailActivity.this).getFavorMovie(mMovie.getId());
					if(movie != null){
						isFavor = true;
						ivFavor.setImageResource(R.drawable.entop_2);
					}else{
						isFavor = false;
						ivFavor.setImageResource(R.drawable.entop_1);
					}
					
					mFavorLayout.setEnabled(true);
					mPlayButton.setEnabled(true);
				}else{
					mFavorLayout.setEnabled(false);
					mPlayButton.setEnabled(false);
				}
				
				// The overlay is hidden whether or not a movie was available.
				loading.setVisibility(View.GONE);
				break;
			case NO_DATA:
				loading.setVisibility(View.GONE);
				Toast.makeText(MovieDetailActivity.this, "加载数据失败，请稍后再试", Toast.LENGTH_SHORT).show();
				break;
				
			case FAVOR_SUCCESS:
				if(isFavor){
					ivFavor.setImageResource(R.drawable.entop_2);
					Toast.makeText(MovieDetailActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
				}else{
					ivFavor.setImageResource(R.drawable.entop_1);
					Toast.makeText(MovieDetailActivity.this, "取消收藏成功", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		};	
	};
	
	class LoadData extends AsyncTask<Void, Void, VideoDetail>{
		@Override
		protected VideoDetail doInBackground(Void... params) {
				// The ":video_id" and ":device" placeholders are replaced, the device always with
				// "1".
				String url = "http://203.0.113.12:8080/cquni/video/video/:video_id/:device.json".replace(":video_id", video_id).replace(":device", "1");
				// The result is handed to onPostExecute, which stores it in mMovie on the UI
				// thread only when parsing succeeded; the click handlers read mMovie afterwards.
			return JSONUtils.parseVideoDetail(url);
		}
		@Override
		protected void onPostExecute(VideoDetail result) {
			super.onPostExecute(result);
			if(result != null){ //获取数据成功
				mMovie = result;
				Message msg = new Message();
				msg.what = REFRESH_DATA;
				mHandler.sendMessage(msg);
			}else{ //获取数据失败
				Message msg = new Message();
				msg.what = NO_DATA;
				mHandler.sendMessage(msg);
			}		
		}
		
	}
}
