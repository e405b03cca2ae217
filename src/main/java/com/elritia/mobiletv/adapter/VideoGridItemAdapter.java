/*
 * Fills a grid of video cards with a poster, a name and one info line whose content depends on the
 * type passed to setType: a score for "movie", and an episode status otherwise. Each poster is
 * sized from FullScreen.mHeight with a fixed 100:140 width-to-height shape. A translucent strip of
 * the same width, 25dp tall, is laid over the bottom of the poster.
 */
package com.elritia.mobiletv.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.elritia.mobiletv.R;
import com.elritia.mobiletv.common.DensityUtil;
import com.elritia.mobiletv.common.FullScreen;
import com.elritia.mobiletv.entity.VideoDetail;

public class VideoGridItemAdapter extends MyBaseAdapter<VideoDetail> {
	private ViewHolder mHolder;
	/**
	 * Must be set before the first getView call, because a null type makes type.equals throw.
	 */
	private String type;

	public VideoGridItemAdapter(Context context) {
		super(context);
		imageLoader = ImageLoader.getInstance();
		initImageLoadOptions(true);
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The item is read before any view work, so position must be valid for items.
		VideoDetail mVideoDetail = items.get(position);
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.teleplay_grid_item, null);
			mHolder.mVideoPic = (ImageView) convertView.findViewById(R.id.pic);
			mHolder.mHalfTrans = (ImageView) convertView
					.findViewById(R.id.pic_trans);
			mHolder.mVideoInfo = (TextView) convertView
					.findViewById(R.id.video_info);
			mHolder.mVideoName = (TextView) convertView
					.findViewById(R.id.video_name);

			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		mHolder.mVideoName.setText(mVideoDetail.getName());
		if (type.equals("movie"))
			mHolder.mVideoInfo.setText(mVideoDetail.getScore() + "分");
		else {
			// A number of 0 always shows the latest episode as still updating. Otherwise, a number
			// greater than latest means still airing: number 30 with latest 24 gives "更新至24集", and
			// number 30 with latest 30 gives "30集完".
			if (mVideoDetail.getNumber() == 0) {
				mHolder.mVideoInfo.setText("更新至"
						+ mVideoDetail.getLatest_number() + "集");
			} else {
				mHolder.mVideoInfo
						.setText(mVideoDetail.getNumber() > mVideoDetail
								.getLatest_number() ? ("更新至"
								+ mVideoDetail.getLatest_number() + "集")
								: (mVideoDetail.getNumber() + "集完"));
			}
		}

		if (getCount() > 0) {
			String url = mVideoDetail.getImage().getUrl();
			imageLoader.displayImage(url, mHolder.mVideoPic,
					imageOptionsCacheOnDis);

			/* 设置ImageView比例宽:高 */
			Double w = FullScreen.mHeight / 3.0 - DensityUtil.dip2px(context, 15);
			Double h = w / (100 / 140.0);
			FrameLayout.LayoutParams picParams = new FrameLayout.LayoutParams(
					w.intValue(), h.intValue());
			picParams.gravity = Gravity.CENTER_HORIZONTAL;
			// The 5dp side margins are repeated on the strip so it lines up with the poster.
			picParams.leftMargin = DensityUtil.dip2px(context, 5);
			picParams.rightMargin = DensityUtil.dip2px(context, 5);
			mHolder.mVideoPic.setLayoutParams(picParams);

			FrameLayout.LayoutParams trans_params = new FrameLayout.LayoutParams(
					w.intValue(), DensityUtil.dip2px(context, 25));
			trans_params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			trans_params.leftMargin = DensityUtil.dip2px(context, 5);
			trans_params.rightMargin = DensityUtil.dip2px(context, 5);
			mHolder.mHalfTrans.setLayoutParams(trans_params);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView mVideoPic;// 电影图片
		ImageView mHalfTrans;// 半透明
		TextView mVideoName;// 电影名字
		TextView mVideoInfo;// 电影描述
	}
}
