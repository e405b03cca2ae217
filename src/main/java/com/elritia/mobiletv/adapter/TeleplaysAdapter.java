/*
 * Binds VideoDetail items into rows showing a thumbnail, name, starring line, view count, episode
 * status and a score split around its decimal point. Rows reuse their child views through a
 * ViewHolder stored as the row's tag. The mViewHolder field only holds the holder of the row
 * currently being bound. Thumbnails are fetched through the shared ImageLoader using the options
 * prepared in the constructor.
 */
package com.elritia.mobiletv.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.elritia.mobiletv.R;
import com.elritia.mobiletv.common.DebugUtil;
import com.elritia.mobiletv.entity.VideoDetail;

public class TeleplaysAdapter extends MyBaseAdapter<VideoDetail> {
	private ViewHolder mViewHolder;

	public TeleplaysAdapter(Context context) {
		super(context);
		// Options are prepared here because getView passes imageOptionsCacheOnDis to every
		// displayImage call.
		initImageLoadOptions(true);
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.teleplay_item, null);
			mViewHolder.mName = (TextView) convertView
					.findViewById(R.id.teleplay_item_name);
			mViewHolder.mType = (TextView) convertView
					.findViewById(R.id.teleplay_item_type);
			mViewHolder.mTime = (TextView) convertView
					.findViewById(R.id.teleplay_item_time);
			mViewHolder.mPartInfo = (TextView) convertView
					.findViewById(R.id.teleplay_parts_info);
			mViewHolder.mMovieThumb = (ImageView) convertView
					.findViewById(R.id.teleplay_item_image);

			mViewHolder.mLeftScore = (TextView) convertView
					.findViewById(R.id.left_score);
			mViewHolder.mDot = (TextView) convertView.findViewById(R.id.dot);
			mViewHolder.mRightScore = (TextView) convertView
					.findViewById(R.id.right_score);

			// The tag keeps the looked-up child views, so a recycled row skips findViewById.
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		if (getCount() > 0) {
			String url = items.get(position).getImage().getUrl();
			// Clearing the bitmap stops a recycled row from showing the previous item's picture
			// while the new one loads asynchronously.
			mViewHolder.mMovieThumb.setImageBitmap(null);
			mViewHolder.mMovieThumb.setScaleType(ImageView.ScaleType.FIT_XY);
			imageLoader.displayImage(url, mViewHolder.mMovieThumb,
					imageOptionsCacheOnDis);
			mViewHolder.mName.setText(items.get(position).getName());
			mViewHolder.mType.setText(items.get(position).getStarring());

			Log.v("print",
					"Name  :" + items.get(position).getName() + "    集数 ："
							+ items.get(position).getLatest_number());
			// Shows "N集完" when number equals latest_number, with both null also counting as equal;
			// otherwise it shows "更新至L集". For example, number 40 with latest 40 gives "40集完", and
			// number 40 with latest 12 gives "更新至12集".
			mViewHolder.mPartInfo.setText((items.get(position).getNumber() != null ? items.get(position).getNumber().equals(items.get(position).getLatest_number()) : items.get(position).getLatest_number() == null) ? (items.get(position).getNumber() + "集完") : "更新至"+ items.get(position).getLatest_number() + "集");

			mViewHolder.mTime.setText("播放：" + items.get(position).getViews()
					+ "次");
			DebugUtil.debug("score:" + items.get(position).getScore());
			// Score views are reset first because a recycled row may still hold the previous
			// item's score.
			mViewHolder.mLeftScore.setText("");
			mViewHolder.mDot.setVisibility(View.INVISIBLE);
			mViewHolder.mRightScore.setText("");
			if (items.get(position).getScore() != null) {
				String score = String.valueOf(items.get(position).getScore());
				// 判断是否有小数点
				if (score.indexOf(".") != -1) {
					mViewHolder.mLeftScore.setText(score.substring(0,
							score.indexOf(".")));
					mViewHolder.mDot.setVisibility(View.VISIBLE);
					mViewHolder.mRightScore.setText(score.substring(score
							.indexOf(".") + 1));
				}
			}

		}
		return convertView;
	}

	class ViewHolder {
		TextView mName;
		TextView mType;
		TextView mPartInfo;
		TextView mTime;
		ImageView mMovieThumb;

		TextView mLeftScore;
		TextView mDot;
		TextView mRightScore;
	}

}
