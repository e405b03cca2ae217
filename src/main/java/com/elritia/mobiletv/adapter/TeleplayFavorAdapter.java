/*
 * Shows favourite series as grid cells with a poster, a name and an episode line, all sized from
 * the screen height. The poster loads through ImageLoader. The episode line starts empty and is
 * tagged with a detail path, and a LoadData task for each bound cell fetches the series detail and
 * then finds that view in the grid by its tag to fill it. setDisplayCloseBtn toggles a close
 * button on every cell, and releasing a touch on it deletes the favourite from the database and
 * the list, then redraws.
 */
package com.elritia.mobiletv.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.elritia.mobiletv.R;
import com.elritia.mobiletv.common.DensityUtil;
import com.elritia.mobiletv.common.FullScreen;
import com.elritia.mobiletv.common.GloabApplication;
import com.elritia.mobiletv.common.JSONUtils;
import com.elritia.mobiletv.entity.VideoDetail;
import com.elritia.mobiletv.sqlite.LiveListService;
import com.elritia.mobiletv.widget.PageGridView;

import java.util.List;

public class TeleplayFavorAdapter extends BaseAdapter {

	private List<VideoDetail> mFavorList;
	private LayoutInflater mInflater;
	private ViewHolder mViewHolder;
	/**
	 * Flipped rather than set by setDisplayCloseBtn, so two calls restore the first state.
	 */
	private boolean displayCloseBtn = false;
	private Activity mActivity;
	private GloabApplication mApp;
	private PageGridView mGridView;

	public TeleplayFavorAdapter(List<VideoDetail> favorList, Activity context,
			PageGridView mView) {
		this.mFavorList = favorList;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mActivity = context;
		mApp = (GloabApplication) mActivity.getApplication();
		mGridView = mView;
	}

	public void setDisplayCloseBtn() {
		displayCloseBtn = !displayCloseBtn;
		notifyDataSetChanged();
	}

	public void setmFavorList(List<VideoDetail> mFavorList) {
		this.mFavorList = mFavorList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mFavorList != null ? mFavorList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mFavorList != null ? mFavorList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int location, View convertView, ViewGroup parentView) {
		if (convertView == null) {

			mViewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.teleplay_favor_item, null);
			mViewHolder.mImageView = (ImageView) convertView
					.findViewById(R.id.movie_pic);
			mViewHolder.mTextView = (TextView) convertView
					.findViewById(R.id.movie_name);
			mViewHolder.mPartInfo = (TextView) convertView
					.findViewById(R.id.teleplay_parts_info);
			mViewHolder.mCloseBtn = (ImageView) convertView
					.findViewById(R.id.imv_close);
			convertView.setTag(mViewHolder);

		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		// Clearing the old bitmap before loading keeps a recycled cell from showing the previous
		// poster while the new one loads.
		String url = mFavorList.get(location).getImage().getUrl();
		mViewHolder.mImageView.setTag(url);
		mViewHolder.mImageView.setImageBitmap(null);
		ImageLoader.getInstance().displayImage(url, mViewHolder.mImageView);
		mViewHolder.mTextView.setText(mFavorList.get(location).getName());

		// Puts the favourite's id in :video_id and 1 in :device; the same string is both the
		// task's argument and the episode view's tag, which is how LoadData finds the view again.
		String curl = "p3/video/video/:video_id/:device.json?client_version=android_wtv_5.2.2".replace(":video_id",
				mFavorList.get(location).getId()).replace(":device", "1");

		mViewHolder.mPartInfo.setText("");
		mViewHolder.mPartInfo.setTag(curl);

		// A new task starts on every bind, including rebinds of the same position, so each redraw
		// fetches the detail again.
		LoadData load = new LoadData();
		load.execute(curl);

		// 计算边框的 高宽比
		Double ratio_border = 0.6276595744680851;
		Double ratio_image = 0.7151898734177216;
		// Example: with FullScreen.mHeight at 1080, border_width is 1080/3 - 15 = 345 and
		// border_height 345 / 0.6276595744680851 ≈ 549.7, cut to 549 by intValue. The image is 15
		// dp narrower than the border, and its height is derived the same way from ratio_image.
		Double border_width = FullScreen.mHeight / 3.0 - 15.0;	//屏幕高/3  - 边框距离左右间距
		Double border_height = border_width / ratio_border;
		Double image_width = border_width - DensityUtil.dip2px(mActivity, 15);
		Double image_height = image_width / ratio_image;

		RelativeLayout rl_border = (RelativeLayout) convertView
				.findViewById(R.id.rl_border);
		RelativeLayout.LayoutParams border_params = new RelativeLayout.LayoutParams(
				border_width.intValue(), border_height.intValue());
		rl_border.setLayoutParams(border_params);

		RelativeLayout rl_image = (RelativeLayout) convertView
				.findViewById(R.id.rl_image);
		android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				image_width.intValue(), image_height.intValue());

		// Offsets the image 15 dp from the top and left and centres it horizontally in its parent.
		params.topMargin = DensityUtil.dip2px(mActivity, 15);
		params.leftMargin = DensityUtil.dip2px(mActivity, 15);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);

		rl_image.setLayoutParams(params);

		if (displayCloseBtn) {

			mViewHolder.mCloseBtn.setVisibility(View.VISIBLE);
		} else {
			mViewHolder.mCloseBtn.setVisibility(View.GONE);
		}

		// DOWN and MOVE are consumed so the gesture stays with the button, UP deletes, and only
		// CANCEL returns false; location is the position captured at bind time.
		mViewHolder.mCloseBtn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN
						|| event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}

				if (event.getAction() == MotionEvent.ACTION_UP) {
					// The database entry goes first by id, then the list entry by position; the
					// removal changes the same List object passed to the constructor or
					// setmFavorList.
					LiveListService.getInstance(mActivity).delFavorTeleplay(mFavorList.get(location).getId());
					mFavorList.remove(location);
					notifyDataSetChanged();
					return true;
				}
				return event.getAction() != MotionEvent.ACTION_CANCEL;
			}
		});

		return convertView;
	}

	class LoadData extends AsyncTask<String, Void, VideoDetail> {

		@Override
		protected VideoDetail doInBackground(String... params) {
			// Kept on the task so onPostExecute can look the view up by the same tag.
			curl = params[0];
			VideoDetail videoDetail = JSONUtils.parseVideoDetail(curl, mApp);
			return videoDetail;
		}

		protected String curl;

		@Override
		protected void onPostExecute(VideoDetail videoDetail) {

			super.onPostExecute(videoDetail);

			if (videoDetail != null) {
				// Null once the cell has been rebound to another path or already filled, so a late
				// result for a reused cell is dropped.
				TextView mTextView = (TextView) mGridView
						.findViewWithTag(curl);

				if (mTextView != null) {
					// Example: number 40 and latest_number 40 give "40集完", while latest_number 32
					// gives "更新至32集".
					mTextView.setText(videoDetail.getNumber() == videoDetail
							.getLatest_number() ? videoDetail.getNumber()
							+ "集完" : "更新至" + videoDetail.getLatest_number()
							+ "集");
					// Clearing the tag stops a later task for the same path from finding and
					// rewriting this view.
					mTextView.setTag("");
				}

			}

		}
	}

	/**
	 * Caches the four views of a cell so recycled cells skip findViewById.
	 */
	class ViewHolder {
		ImageView mImageView;
		TextView mPartInfo;
		TextView mTextView;
		ImageView mCloseBtn;
	}

}
