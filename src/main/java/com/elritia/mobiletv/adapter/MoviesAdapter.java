/*
 * Binds VideoDetail items from the MyBaseAdapter list to movie rows showing a thumbnail, name,
 * starring text, view count and a split score. The constructor fetches the ImageLoader singleton
 * and calls initImageLoadOptions(true) before any row is drawn. getView then loads each thumbnail
 * with imageOptionsCacheOnDis.
 */
package com.elritia.mobiletv.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.elritia.mobiletv.R;
import com.elritia.mobiletv.common.DebugUtil;
import com.elritia.mobiletv.entity.VideoDetail;

public class MoviesAdapter extends MyBaseAdapter<VideoDetail>{
	private ViewHolder mViewHolder;

	public MoviesAdapter(Context context) {
		super(context);
		imageLoader = ImageLoader.getInstance();
		initImageLoadOptions(true);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Child views are looked up once per inflated row and kept in the ViewHolder tag for
		// recycled rows.
		if(convertView==null){
			mViewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.movie_item, null);
			mViewHolder.mName = (TextView) convertView.findViewById(R.id.movie_item_name);
			mViewHolder.mType = (TextView) convertView.findViewById(R.id.movie_item_type);
			mViewHolder.mTime = (TextView) convertView.findViewById(R.id.movie_item_time);
			mViewHolder.mMovieThumb = (ImageView) convertView.findViewById(R.id.movie_item_image);
			mViewHolder.mLeftScore = (TextView) convertView.findViewById(R.id.left_score);
			mViewHolder.mDot = (TextView) convertView.findViewById(R.id.dot);
			mViewHolder.mRightScore = (TextView) convertView.findViewById(R.id.right_score);
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		
		if(this.getCount()>0){
			String url = items.get(position).getImage().getUrl();
			// FIT_XY stretches the thumbnail to fill the image view whatever its aspect ratio.
			mViewHolder.mMovieThumb.setScaleType(ImageView.ScaleType.FIT_XY);
			imageLoader.displayImage(url, mViewHolder.mMovieThumb,imageOptionsCacheOnDis);
			mViewHolder.mName.setText(items.get(position).getName());
			mViewHolder.mType.setText(items.get(position).getStarring());
			// Shown as "播放：" followed by the count and "次"; for example, 120 views gives
			// "播放：120次".
			mViewHolder.mTime.setText("播放："+items.get(position).getViews()+"次");
			
			DebugUtil.debug("score:"+items.get(position).getScore());
			// The score views are reset first so that a recycled row never keeps an earlier
			// movie's score, including when this movie's score is null.
			mViewHolder.mLeftScore.setText("");
			mViewHolder.mDot.setVisibility(View.INVISIBLE);
			mViewHolder.mRightScore.setText("");
			if(items.get(position).getScore()!=null){
				String score = String.valueOf(items.get(position).getScore());
				// A score such as 8.5 is shown as "8" and "5" with the dot visible; a score with
				// no dot leaves these views empty.
				if(score.indexOf(".")!=-1){
					mViewHolder.mLeftScore.setText(score.substring(0, score.indexOf(".")));
					mViewHolder.mDot.setVisibility(View.VISIBLE);
					mViewHolder.mRightScore.setText(score.substring(score.indexOf(".")+1));
				}
			}
		}
		
		return convertView;
	}
	
	class ViewHolder{
		TextView mName;
		TextView mType;
		TextView mTime;
		ImageView mMovieThumb;
		TextView mLeftScore;
		TextView mDot;
		TextView mRightScore;
	}

}
