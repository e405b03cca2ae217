/*
 * Shows recently played videos in a paged grid. Each cell has a poster, a name, an optional close
 * button and, for any video type except "2", an episode-progress label loaded in the background.
 * Cell sizes are computed once in the constructor from the screen height and applied to every new
 * cell. Each label request is tagged with its URL so that the AsyncTask's result finds the
 * matching TextView through the grid even after cells are recycled.
 */
package com.elritia.mobiletv.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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

public class RecentPlayVideoAdapter extends MyBaseAdapter<VideoDetail> {

	ViewHolder mViewHolder;
	private boolean displayCloseBtn = false;
	PageGridView mGridView;
	String videoType;
	RelativeLayout.LayoutParams border_params,image_params;
	GloabApplication mApp;
	public RecentPlayVideoAdapter(Context context, PageGridView mGridview, GloabApplication mApp) {
		super(context);
		mGridView = mGridview;
		this.mApp = mApp;		
		initBorden(context);
		imageLoader = ImageLoader.getInstance();
		initImageLoadOptions(true);
	}
	
	public void setVideoType(String videotype){
		videoType = videotype;
	}
	/**
	 * Each call flips close-button visibility for all cells and redraws them.
	 */
	public void setDisplayCloseBtn(){
		displayCloseBtn = !displayCloseBtn;
		notifyDataSetChanged();
	}

	/**
	 * Border width is FullScreen.mHeight/3 − 15 px and each height is width divided by its ratio.
	 * With mHeight 1080 the border is 345×549; at a density where 15 dp is 45 px, the image is
	 * 300×419 after intValue truncation.
	 */
	public void initBorden(Context context) {
		
		//动态设置图片宽、高，实现九宫格布局
		Double ratio_border=0.6276595744680851d,ratio_image=0.7151898734177216d,border_width,border_height,image_width,image_height;
		
			border_width = FullScreen.mHeight/3.0-15.0 ;
			border_height = border_width/ratio_border;
			image_width = border_width-DensityUtil.dip2px(context, 15);
			image_height = image_width/ratio_image;
			border_params = new RelativeLayout.LayoutParams(border_width.intValue(), border_height.intValue());
			image_params = new RelativeLayout.LayoutParams(image_width.intValue(), image_height.intValue());
			image_params.topMargin = DensityUtil.dip2px(context, 15) ;
			image_params.leftMargin = DensityUtil.dip2px(context, 15) ;
			image_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.teleplay_favor_item, null);
			mViewHolder.mImageView = (ImageView) convertView
					.findViewById(R.id.movie_pic);
			mViewHolder.mTextView = (TextView) convertView
					.findViewById(R.id.movie_name);
			mViewHolder.mPartInfo = (TextView) convertView
					.findViewById(R.id.teleplay_parts_info);
			mViewHolder.mCloseBtn = (ImageView) convertView
					.findViewById(R.id.imv_close);
			mViewHolder.rl_border = (RelativeLayout) convertView
					.findViewById(R.id.rl_border);
			mViewHolder.rl_image = (RelativeLayout) convertView
					.findViewById(R.id.rl_image);
			mViewHolder.framFragment =(FrameLayout) convertView.findViewById(R.id.teleplay_part_item_frame);
			// The same two LayoutParams objects are shared by every cell.
			mViewHolder. rl_border.setLayoutParams(border_params);
			mViewHolder.rl_image.setLayoutParams(image_params);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		if (getCount() > 0) {
			String url = items.get(position).getImage().getUrl();
			mViewHolder.mImageView.setTag(url);

			// Clears the previous poster so a recycled cell does not show it while the new image
			// loads.
			mViewHolder.mImageView.setImageBitmap(null);
			imageLoader.displayImage(url, mViewHolder.mImageView,
					imageOptionsCacheOnDis);
			mViewHolder.mTextView.setText(items.get(position).getName());
			// setVideoType must be called before the grid draws, since equals is called on
			// videoType.
			if(videoType.equals("2")){
				mViewHolder.framFragment.setVisibility(View.GONE);
				mViewHolder.mPartInfo.setVisibility(View.GONE);
			}else{		
				// Fills the video id and a device value of "1" into the request path.
				String curl = "p3/video/video/:video_id/:device.json?client_version=android_wtv_5.2.2".replace(":video_id",  items.get(position).getId()).replace(":device", "1");
				mViewHolder.mPartInfo.setText("");
				// Blanks any old label and tags it with the request it now waits for.
				mViewHolder.mPartInfo.setTag(curl);
				new LoadData().execute(curl);
			}
			if (displayCloseBtn) {
				mViewHolder.mCloseBtn.setVisibility(View.VISIBLE);
			} else {
				mViewHolder.mCloseBtn.setVisibility(View.GONE);
			}
			// Creates a new listener on each bind, capturing the position this cell holds now.
			mViewHolder.mCloseBtn.setOnClickListener(new deleteRecentPlayVideo(
					position));
		}
		
		return convertView;
	}


	class ViewHolder {
		ImageView mImageView, mCloseBtn;
		TextView mTextView;
		TextView mPartInfo;
		FrameLayout framFragment;
		RelativeLayout rl_image,rl_border;
	}
	
	class deleteRecentPlayVideo implements View.OnClickListener {
		int index;

		public deleteRecentPlayVideo(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			// Deletes from the persistent store, then removes the same index from the adapter's
			// list and redraws.
			LiveListService.getInstance(context).deleteRecentPlayVideo(
					items.get(index));

			remove(index);
			notifyDataSetChanged();
		}

	}
		
	class LoadData extends AsyncTask<String, Void, VideoDetail> {
		
		protected String curl;

		@Override
		protected VideoDetail doInBackground(String... params ) {
			curl  = params[0];
			VideoDetail detail = JSONUtils
					.parseVideoDetail(curl,mApp);
			return detail;
		}

		@Override
		protected void onPostExecute(VideoDetail videoDetail) {
			super.onPostExecute(videoDetail);
			if (videoDetail != null) {
					// If the cell was rebound to another video, no view carries this URL any more
					// and the result is dropped.
					TextView mTextView = (TextView)mGridView.findViewWithTag(curl);
					if(mTextView!=null){
						// Equal counts show "<n>集完", for example 20 and 20 give "20集完"; otherwise
						// the latest count is shown, for example "更新至12集".
						mTextView.setText(videoDetail.getNumber()==videoDetail.getLatest_number()?videoDetail.getNumber()+"集完":"更新至" + videoDetail.getLatest_number() + "集");
						// Clears the tag so this label no longer matches a lookup by URL.
						mTextView.setTag("");						
					}
			}
		}
	}
}
