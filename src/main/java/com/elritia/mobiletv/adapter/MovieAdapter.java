/*
 * Binds VideoDetail items to movie rows showing a thumbnail, name, starring, view count and score.
 * Thumbnails load asynchronously through ImageDownloader. Each image view is tagged with its URL
 * so the download callback can find the row still waiting for that image in the ListView.
 * setMovieList swaps the data and redraws the list.
 */
package com.elritia.mobiletv.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elritia.mobiletv.R;
import com.elritia.mobiletv.common.DebugUtil;
import com.elritia.mobiletv.common.ImageDownloader;
import com.elritia.mobiletv.common.OnImageDownload;
import com.elritia.mobiletv.entity.VideoDetail;

import java.util.List;

public class MovieAdapter extends BaseAdapter {

	private Activity mActivity;
	private List<VideoDetail> movieList;
	private ListView mListView;
	/**
	 * Reassigned on every getView call, so it refers to the row being bound only within that call.
	 */
	private ViewHolder mViewHolder;
	private LayoutInflater mInflater;
	private ImageDownloader mDownloader;

	public MovieAdapter(List<VideoDetail> movieList, Activity activity, ListView listView) {
		this.mActivity = activity;
		this.movieList = movieList;
		this.mListView = listView;
		mInflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mDownloader = new ImageDownloader();
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return (movieList != null) ? movieList.size() : 0;
	}

	@Override
	public Object getItem(int location) {
		return (movieList != null) ? movieList.get(location) : null;
	}

	@Override
	public long getItemId(int location) {
		return location;
	}

	@Override
	public View getView(final int location, View convertView, ViewGroup parentView) {

		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.movie_item, null);
			mViewHolder.mName = (TextView) convertView
					.findViewById(R.id.movie_item_name);
			mViewHolder.mType = (TextView) convertView
					.findViewById(R.id.movie_item_type);
			mViewHolder.mTime = (TextView) convertView
					.findViewById(R.id.movie_item_time);
			mViewHolder.mMovieThumb = (ImageView) convertView
					.findViewById(R.id.movie_item_image);
			mViewHolder.mLeftScore = (TextView) convertView
					.findViewById(R.id.left_score);
			mViewHolder.mDot = (TextView) convertView.findViewById(R.id.dot);
			mViewHolder.mRightScore = (TextView) convertView
					.findViewById(R.id.right_score);
			convertView.setTag(mViewHolder);
		}

		else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		String url = movieList.get(location).getImage().getUrl();
		// The tag is set before the download starts so the callback can find this view. Clearing
		// the bitmap stops a recycled row from showing the previous movie's thumbnail while the
		// new one loads.
		mViewHolder.mMovieThumb.setTag(url);
		mViewHolder.mMovieThumb.setImageBitmap(null);
		mViewHolder.mMovieThumb.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
		mDownloader.imageDownload(url, mViewHolder.mMovieThumb,
				"/Mobile_TV/Picture/", mActivity,
				new OnImageDownload() {
					@Override
					public void onDownloadSucc(Bitmap bitmap, String c_url,
							ImageView c_imgView) {
						// The view is looked up by URL rather than through c_imgView. If the row
						// has since been recycled for another movie, its tag has changed, so the
						// bitmap does not land on the wrong row. Resetting the tag to "" stops a
						// later lookup for the same URL from matching this view again.
						ImageView mImageView = (ImageView) mListView
								.findViewWithTag(c_url);
						if (mImageView != null) {
							mImageView.setImageBitmap(bitmap);
							mImageView.setTag("");
						}
					}
				}, null);

		mViewHolder.mName.setText(movieList.get(location).getName());
		mViewHolder.mType.setText("主演：" + movieList.get(location).getStarring());
		mViewHolder.mTime.setText("播放：" + movieList.get(location).getViews());
		DebugUtil.debug("score:"+movieList.get(location).getScore());
		// The score is split at the decimal point, so 8.5 shows "8", a dot and "5". The score views
		// are reset first, so a recycled row never keeps the previous item's score.
		mViewHolder.mLeftScore.setText("");
		mViewHolder.mDot.setVisibility(View.INVISIBLE);
		mViewHolder.mRightScore.setText("");
		// A null score, or a score whose text has no '.', leaves all three score views empty.
		if(movieList.get(location).getScore() != null){
			String score = String.valueOf(movieList.get(location).getScore());	
			if(score.indexOf(".") != -1){
				mViewHolder.mLeftScore.setText(score.substring(0, score.indexOf(".")));
				mViewHolder.mDot.setVisibility(View.VISIBLE);
				mViewHolder.mRightScore.setText(score.substring(score.indexOf(".")+1));
			}
		}
		return convertView;
	}

	/**
	 * The new list is held by reference, and notifyDataSetChanged rebinds the visible rows from
	 * it.
	 */
	public void setMovieList(List<VideoDetail> movieList) {
		this.movieList = movieList;
		notifyDataSetChanged();
	}

	class ViewHolder {
		TextView mName;
		TextView mType;
		TextView mTime;
		ImageView mMovieThumb;
		TextView mLeftScore;
		TextView mDot;
		TextView mRightScore;
	}
}
