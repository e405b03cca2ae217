/*
 * Shows one video's details, fetched on a background thread by the id passed in the launching
 * intent, and lets the user pick a source, play, share and mark it a favorite. The worker thread
 * stores the parsed result in mMovie and posts REFRESH_DATA or NO_DATA to mHandler, which fills
 * the views on the main thread. The source list is owned by the popup grid's adapter and is filled
 * by that handler, sorted by sequence, with its first entry as the default. Favorite state is kept
 * in isFavor, mirrored by the icon, and rechecked in onResume whenever the app's favor-change flag
 * is set.
 */
package com.elritia.mobiletv.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elritia.mobiletv.R;
import com.elritia.mobiletv.adapter.SourceGridAdapter;
import com.elritia.mobiletv.common.FullScreen;
import com.elritia.mobiletv.common.JSONUtils;
import com.elritia.mobiletv.common.Util;
import com.elritia.mobiletv.entity.SourceWeight;
import com.elritia.mobiletv.entity.VideoDetail;
import com.elritia.mobiletv.sqlite.LiveListService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MovieDetailActivity extends AdsActivity implements View.OnClickListener{
	private String video_id;
	private View loading = null;
	private VideoDetail mMovie;
	private TextView mArea;
	private TextView mDirector;
	private TextView mActor;
	private TextView mTime;
	private TextView mViews;
	private TextView mLeftScore;
	private TextView mRightScore;
	private TextView videoTitle;
	private TextView mDescript;
	private RelativeLayout scoreLayout;
	private ImageView mExpandImageVIew;
	private ImageView mMovieImage;
	private RelativeLayout mPlayButton;
	private RelativeLayout mReturnLayout;
	private RelativeLayout mFavorLayout;
	private RelativeLayout mShareBtn;
	private ImageView ivFavor;
	/**
	 * Mirrors whether the video is stored as a favorite; the favor button flips it before writing
	 * to storage.
	 */
	private boolean isFavor = false;
	/**
	 * The source handed to the player; null until data loads or when the video has no sources,
	 * which blocks playback.
	 */
	private SourceWeight mCurSourceWeight;
	/**
	 * Message codes handled by mHandler: 1001 data loaded, 1002 load failed, 1003 favorite
	 * toggled, 1004 favorite state recheck.
	 */
	public static final int REFRESH_DATA = 1001;
	public static final int NO_DATA = 1002;
	public static final int FAVOR_SUCCESS = 1003;
	public static final int FAVOR_PROCESS = 1004;
	private List<SourceWeight> mSourceList;
	private SourceGridAdapter mSourceAdapter;
	private GridView mSourceGridView;
	private PopupWindow mSourcePopupWindow;
	private View mSourceView ;
	private RelativeLayout mSourceSwitherRL = null;
	private ImageView mSourceImageView = null;
	private TextView mDropRefer = null;
	private Context mContext = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.movie_detail);
		video_id = getIntent().getStringExtra("video_id");
		initView();
		initSourcePopupWindow();
		initAd(this);
	}
	
	private void initView() {

		loading = this.findViewById(R.id.loading);
		loading.setBackgroundColor(Color.argb(155, 0, 0, 0));
		loading.setVisibility(View.VISIBLE);
		videoTitle = (TextView) this.findViewById(R.id.header_title);
		
		mMovieImage = (ImageView) this.findViewById(R.id.movie_image);
		scoreLayout = (RelativeLayout) this.findViewById(R.id.dvdpage_linear);
		scoreLayout.setVisibility(View.INVISIBLE);
		// The poster is 3/10 of FullScreen.mHeight wide and its height is that width divided by
		// the ratio constant; with mHeight 1280 the width is 384 and the height 536.9, truncated
		// by intValue to 536.
		Double heightRate = (double)FullScreen.mHeight;  
		Double ratio_image = 0.7151898734177216;
		Double image_width = (heightRate*3/10);
		Double image_height = (image_width/ratio_image);
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(image_width.intValue(), image_height.intValue());
		imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.mMovieImage.setLayoutParams(imageParams);
		
		mLeftScore = (TextView) this.findViewById(R.id.movie_left_score);
		mRightScore = (TextView) this.findViewById(R.id.movie_right_score);
		mArea = (TextView) this.findViewById(R.id.movie_area_value);
		mViews = (TextView) this.findViewById(R.id.views_value);
		mDirector = (TextView) this.findViewById(R.id.movie_director_value);
		mActor = (TextView) this.findViewById(R.id.movie_actor_value);
		mTime = (TextView) this.findViewById(R.id.movie_time_value);
		
		mPlayButton = (RelativeLayout) this.findViewById(R.id.movie_play);
		mPlayButton.setOnClickListener(this);
		
		mShareBtn = (RelativeLayout) this.findViewById(R.id.movie_shareBt);
		mShareBtn.setOnClickListener(this);
		
		mReturnLayout = (RelativeLayout) this.findViewById(R.id.rl_back);
		mReturnLayout.setVisibility(View.VISIBLE);
		mReturnLayout.setOnClickListener(this);
		
		mDescript = (TextView) this.findViewById(R.id.movie_descript);
		
		mExpandImageVIew = (ImageView) this.findViewById(R.id.movie_openText);
		mExpandImageVIew.setOnClickListener(this);

		mFavorLayout = (RelativeLayout) this.findViewById(R.id.rl_favor);
		mFavorLayout.setVisibility(View.VISIBLE);
		mFavorLayout.setOnClickListener(this);
		
		ivFavor = (ImageView) this.findViewById(R.id.iv_favor);
		
		// Favor and play stay disabled until REFRESH_DATA brings a movie, so their handlers rarely
		// see a null mMovie.
		mFavorLayout.setEnabled(false);
		mPlayButton.setEnabled(false);
		mSourceImageView = (ImageView) this.findViewById(R.id.msource_pic);
		mSourceSwitherRL = (RelativeLayout) this.findViewById(R.id.rl_msource);
		mSourceSwitherRL.setOnClickListener(this);
		mDropRefer = (TextView) this.findViewById(R.id.msource);

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if(mMovie == null){
			new Thread(new loadDatas()).start();
		}else{
			Message msg = new Message();
			msg.what = FAVOR_PROCESS;
			mHandler.sendMessage(msg);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(mContext);
	}
	
	/**
	 * Created as a field on the main thread, so messages posted from the loader thread are handled
	 * there and can touch views.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_DATA:
				try {
					if(mMovie != null){
						// Area codes "1" to "5" map to region labels; any other value, an empty
						// one included, leaves the text unchanged.
						switch (mMovie.getArea()) {
							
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
						mViews.setText(mMovie.getViews() + "次");
						mDirector.setText(mMovie.getDirector());
						mActor.setText(mMovie.getStarring());
						mTime.setText(mMovie.getRelease_time());
						// The score's text is split at the first dot into the large and small
						// parts: "7.9" shows 7 and 9, while text with no dot shows the whole text
						// and 0.
						String score = String.valueOf(mMovie.getScore());
						if(score.indexOf(".") != -1){
							mLeftScore.setText(score.substring(0, score.indexOf(".")));
							mRightScore.setText(score.substring(score.indexOf(".") + 1));
						}else {
							mLeftScore.setText(score);
							mRightScore.setText("0");
						}
						scoreLayout.setVisibility(View.VISIBLE);
						mDescript.setText(mMovie.getIntro());
						// The URL is set as the tag and the old bitmap cleared before the loader
						// fills the image asynchronously.
						String image_url = mMovie.getImage().getUrl();
						mMovieImage.setTag(image_url);
						mMovieImage.setImageBitmap(null);
						ImageLoader.getInstance().displayImage(image_url, mMovieImage);
						// A stored favorite with the same id decides the initial icon and isFavor.
						VideoDetail movie = LiveListService.getInstance(MovieDetailActivity.this).getFavorMovie(mMovie.getId());
						if (movie != null) {
							isFavor = true;
							ivFavor.setImageResource(R.drawable.entop_4);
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
					// Sources are the keys of the movie's source-to-parts map, sorted by ascending
					// sequence so index 0 is the preferred one.
					mSourceList.addAll(mMovie.getSourcePartMap().keySet());
					Collections.sort(mSourceList,new Comparator<SourceWeight>() {
						@Override
						public int compare(SourceWeight lhs, SourceWeight rhs) {
							return lhs.getSequence().compareTo(rhs.getSequence());
						}
					});
					// The lowest-sequence source becomes the default; with no source there is none.
					mCurSourceWeight = mSourceList.isEmpty() ? null : mSourceList.get(0);
					// The icon changes only when Util knows an image for the source name, that is
					// a nonzero id.
					if(mCurSourceWeight != null && Util.getSourceImageId(mCurSourceWeight.getName()) != 0){
						mSourceImageView.setBackgroundDrawable(getResources().getDrawable(Util.getSourceImageId(mCurSourceWeight.getName())));
					}
					// The adapter holds the same list object, so notifying it is enough to refresh
					// the popup grid.
					mSourceAdapter.notifyDataSetChanged();
					loading.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
					loading.setVisibility(View.GONE);
					Toast.makeText(MovieDetailActivity.this, "加载数据失败，请稍后再试", Toast.LENGTH_SHORT).show();
				}
				break;
			case NO_DATA:
				loading.setVisibility(View.GONE);
				Toast.makeText(MovieDetailActivity.this, "加载数据失败，请稍后再试", Toast.LENGTH_SHORT).show();
				break;
			case FAVOR_SUCCESS:
				if (isFavor) {
					ivFavor.setImageResource(R.drawable.entop_4);
					Toast.makeText(MovieDetailActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
				} else {
					ivFavor.setImageResource(R.drawable.entop_1);
					Toast.makeText(MovieDetailActivity.this, "取消收藏成功",
							Toast.LENGTH_SHORT).show();
				}
				break;
			// Rechecks storage only when the app's favor-change flag is set, and clears the flag
			// so the next resume skips it.
			case FAVOR_PROCESS:
				if (mApp.getFavorChange()) {
					mApp.setFavorChange(false);
					VideoDetail movie = LiveListService.getInstance(mContext).getFavorMovie(video_id);
					if (movie != null) {
						isFavor = true;
						ivFavor.setImageResource(R.drawable.entop_4);
					} else {
						isFavor = false;
						ivFavor.setImageResource(R.drawable.entop_1);
					}
				}
				break;
			}
		};
	};
	
	/**
	 * Runs off the main thread because parsing the detail involves a request; it only stores the
	 * result and signals the handler.
	 */
	class loadDatas implements Runnable{
		public void run() {
			// Placeholders are replaced literally: video_id "42" gives
			// "p3/video/video/42/1.json?client_version=android_wtv_5.2.2".
			String url = "p3/video/video/:video_id/:device.json?client_version=android_wtv_5.2.2".replace(":video_id", video_id).replace(":device", "1");
			// mMovie is written here and read on the main thread after the message arrives.
			mMovie = JSONUtils.parseVideoDetail(url, mApp);
			if(mMovie != null){
				Message msg = new Message();
				msg.what = REFRESH_DATA;
				mHandler.sendMessage(msg);
			}else{
				//no_data
				Message msg = new Message();
				msg.what = NO_DATA;
				mHandler.sendMessage(msg);
			}
			
		}
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.movie_play:
			// Playback needs a chosen source whose first part is not null; otherwise the no-source
			// toast appears.
			if(mCurSourceWeight != null && mMovie.getSourcePartMap().get(mCurSourceWeight).get(0) != null){
				//添加最近播放信息
				LiveListService.getInstance(mContext).addRecentPlayVideo(mMovie);
				Intent intent = new Intent();
				intent.setClass(mContext,ResovlerActivity.class);
				Bundle mBundle = new Bundle();
				// The player gets the whole movie, the chosen source's name and file type 2.
				mBundle.putSerializable("com.elritia.mobiletv.entity.VideoDetail", mMovie);
				intent.putExtra("source", mCurSourceWeight.getName());
				intent.putExtra("file_type", 2);
				intent.putExtras(mBundle);
				startActivity(intent);
				this.overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				MobclickAgent.onEvent(mContext, "movie_play",mMovie.getName());
			} else {
				Toast.makeText(this, "抱歉，该视频暂时无可用视频源", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.movie_shareBt:
			// The shared image path is the external storage folder plus the name
			// HashCodeFileNameGenerator derives from the poster URL.
			final String movieImageUrl = mMovie.getImage().getUrl();
			final String movieImagePath = Environment.getExternalStorageDirectory() + "/com.elritia.mobiletv/Picture/" + new HashCodeFileNameGenerator().generate(movieImageUrl);
			Util.showShare(mContext,mMovie.getName(),movieImagePath);
			break;
		case R.id.rl_msource:
			// The popup drops below the source label only if it is not already showing.
			if (mSourcePopupWindow != null && !mSourcePopupWindow.isShowing())
				mSourcePopupWindow.showAsDropDown(mDropRefer, 0, 0);
			break;
		case R.id.rl_back:
			this.onBackPressed();
			break;
		case R.id.rl_favor:
			// The flag is flipped first, so the add or delete and the later FAVOR_SUCCESS icon and
			// toast all follow the new state.
			isFavor = !isFavor;
			if (isFavor) {
				LiveListService.getInstance(this).addFavorMovie(mMovie);
				MobclickAgent.onEvent(mContext, "movie_favority",mMovie.getName());
			} else {
				LiveListService.getInstance(this).delFavorMovie(mMovie.getId());
			}
			Message message = new Message();
			message.what = FAVOR_SUCCESS;
			mHandler.sendMessage(message);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
		this.overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}
	/**
	 * Builds the source grid popup and creates the shared source list and adapter, both empty
	 * until data loads.
	 */
	private void initSourcePopupWindow() {
		
		mSourceView = this.getLayoutInflater().inflate(R.layout.popup_source_grid,null);
		
		mSourceGridView = (GridView) mSourceView.findViewById(R.id.gv_source);
		mSourceList = new ArrayList<SourceWeight>();
		mSourceAdapter = new SourceGridAdapter(this,mSourceList);
		mSourceGridView.setAdapter(mSourceAdapter);
		mSourceGridView.setOnItemClickListener(new SourceClickListenter());
		// Width is FullScreen.mHeight divided by 5 with integer division and then times 3: 1280
		// gives 768, and 1282 also gives 768.
		mSourcePopupWindow = new PopupWindow(mSourceView, FullScreen.mHeight /5 * 3,ViewGroup.LayoutParams.WRAP_CONTENT); // 设置布局文件到弹出窗体
		mSourcePopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_transparent));// 设置窗体为透明色
		mSourcePopupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);

		mSourcePopupWindow.update();
		mSourcePopupWindow.setTouchable(true);
		mSourcePopupWindow.setOutsideTouchable(true);
		mSourcePopupWindow.setFocusable(true);
	}
	class SourceClickListenter implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The tapped grid position indexes the same sorted list the adapter shows, so the
			// chosen entry is the one displayed there.
			mCurSourceWeight = mSourceList.get(position);
			int source_id = Util.getSourceImageId(mCurSourceWeight.getName());
			if(source_id != 0){
				mSourceImageView.setBackgroundDrawable(getResources().getDrawable(source_id));
			}
			mSourcePopupWindow.dismiss();
		}
		
	}
}
