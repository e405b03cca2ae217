/*
 * Supplies the rows of a ListView from a list of VideoDetail items. Each row shows a name, a type,
 * a release time, a score split around its dot, and a thumbnail requested through ImageDownloader.
 * getView reuses inflated rows through a ViewHolder kept as the row's tag. It also tags the
 * thumbnail ImageView with its image URL, so the download callback can find whichever view still
 * carries that URL in the ListView. setTeleplayList swaps in new data and makes the list redraw.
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

public class TeleplayAdapter extends BaseAdapter {

	/**
	 * May be null, in which case getCount reports 0 rows and getItem returns null.
	 */
	private List<VideoDetail> teleplayList;
	private LayoutInflater mInflater;
	private Activity mActivity;
	private ImageDownloader mDownloader;
	/**
	 * Used only by the download callback, to find the thumbnail view by its URL tag at the time
	 * the image arrives.
	 */
	private ListView mListView;
	/**
	 * Overwritten on every getView call, so it holds the current row's holder only during that
	 * call; the download callback does not read it.
	 */
	private ViewHolder mViewHolder;
	
	public TeleplayAdapter(List<VideoDetail> teleplayList,Activity activity,ListView listview){
		this.mActivity = activity;
		this.teleplayList = teleplayList;
		this.mListView = listview;
		mInflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mDownloader = new ImageDownloader();
	}
	@Override
	public int getCount() {
		return teleplayList != null?teleplayList.size():0;
	}

	@Override
	public Object getItem(int location) {
		// With a non-null list, an out-of-range location throws from List.get.
		return teleplayList != null?teleplayList.get(location):null;
	}

	@Override
	public long getItemId(int location) {
		// The position doubles as the id, so ids follow list order rather than identifying an
		// item.
		return location;
	}

	@Override
	public View getView(int location, View convertView, ViewGroup parentView) {
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.teleplay_item, null);
			mViewHolder.mName = (TextView) convertView.findViewById(R.id.teleplay_item_name);
			mViewHolder.mType = (TextView) convertView.findViewById(R.id.teleplay_item_type);
			mViewHolder.mTime = (TextView) convertView.findViewById(R.id.teleplay_item_time);
			mViewHolder.mMovieThumb = (ImageView) convertView.findViewById(R.id.teleplay_item_image);
			mViewHolder.mLeftScore = (TextView) convertView.findViewById(R.id.left_score);
			mViewHolder.mDot = (TextView) convertView.findViewById(R.id.dot);
			mViewHolder.mRightScore = (TextView) convertView.findViewById(R.id.right_score);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		String	c_url = teleplayList.get(location).getImage().getUrl();
		// Tagging with the URL and clearing the bitmap means a recycled row shows no image, rather
		// than the previous item's image, until the new one arrives.
		mViewHolder.mMovieThumb.setTag(c_url);
		mViewHolder.mMovieThumb.setImageBitmap(null);
		mViewHolder.mMovieThumb.setScaleType(ImageView.ScaleType.FIT_XY);
		mDownloader.imageDownload(c_url, mViewHolder.mMovieThumb, "/Mobile_TV/Picture/", mActivity, new OnImageDownload() {

			
			@Override
			public void onDownloadSucc(Bitmap mBitmap, String c_url,ImageView imageView) {
					// The view is looked up by tag instead of using the passed imageView. If the
					// row was recycled for another URL meanwhile, the lookup returns null and the
					// bitmap is dropped.
					ImageView mImageView = (ImageView)mListView.findViewWithTag(c_url);
					if(mImageView != null){
						mImageView.setImageBitmap(mBitmap);
						// Replaces the URL tag so a later callback for the same URL no longer
						// matches this view.
						mImageView.setTag("");
					}						
			}
		}, null);
	
		mViewHolder.mName.setText(teleplayList.get(location).getName());
		mViewHolder.mType.setText("类型："+teleplayList.get(location).getVideo_type());
		mViewHolder.mTime.setText("上映："+teleplayList.get(location).getRelease_time());
		DebugUtil.debug("score:"+teleplayList.get(location).getScore());
		// Reset first, because a recycled row would otherwise keep the previous item's score when
		// this item's score is null or has no dot.
		mViewHolder.mLeftScore.setText("");
		mViewHolder.mDot.setVisibility(View.INVISIBLE);
		mViewHolder.mRightScore.setText("");
		if(teleplayList.get(location).getScore() != null){
			String score = String.valueOf(teleplayList.get(location).getScore());
			// Only scores with a dot are split, e.g. 7.5 gives "7" and "5"; a score with no dot
			// leaves both score views empty and the dot hidden.
			if(score.indexOf(".") != -1){
                mViewHolder.mLeftScore.setText(score.substring(0, score.indexOf(".")));
                mViewHolder.mDot.setVisibility(View.VISIBLE);
                mViewHolder.mRightScore.setText(score.substring(score.indexOf(".")+1));
			}				
		}
		return convertView;
	}
	public void setTeleplayList(List<VideoDetail> teleplayList){
		// The list reference is kept as given; notifyDataSetChanged makes the ListView call
		// getCount and getView again.
		this.teleplayList = teleplayList;
		this.notifyDataSetChanged();
	}
	/**
	 * Caches the child view lookups so findViewById runs only once per inflated row.
	 */
	class ViewHolder {
		ImageView mMovieThumb;// 缩略图
		TextView mName; // 电影名
		TextView mType;// 电影类型
		TextView mTime;// 上映时间
		TextView mLeftScore,mDot,mRightScore;//评分
	}
}
