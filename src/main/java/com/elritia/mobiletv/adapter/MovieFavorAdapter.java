/*
 * Shows favourite movies as grid cells, each with a poster loaded through ImageLoader, a name and
 * a close button. Cell and poster sizes are derived from FullScreen.mHeight on every bind, not
 * from the layout file. setDisplayCloseBtn flips a delete mode that shows or hides every close
 * button. Releasing a touch on a close button deletes that movie through LiveListService, removes
 * it from the backing list and redraws the grid.
 */
package com.elritia.mobiletv.adapter;

import android.app.Activity;
import android.app.Service;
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
import com.elritia.mobiletv.entity.VideoDetail;
import com.elritia.mobiletv.sqlite.LiveListService;
import com.elritia.mobiletv.widget.PageGridView;

import java.util.List;

public class MovieFavorAdapter extends BaseAdapter{
	private Activity mActivity;
	private List<VideoDetail> mFavorList;
	private LayoutInflater mInflater;
	/**
	 * Holds the cell most recently bound; getView reassigns it on every call, so it is only
	 * meaningful inside that call.
	 */
	private ViewHolder mViewHolder;
	private PageGridView mGridView;
	/**
	 * Shared by all cells, so toggling it changes every visible close button on the next redraw.
	 */
	private boolean displayCloseBtn = false;
	public MovieFavorAdapter(List<VideoDetail> favorList,Activity context,PageGridView mView) {
		this.mFavorList = favorList;
		mInflater = (LayoutInflater) context.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
		this.mActivity = context;
		this.mGridView = mView;
	}
	
	/**
	 * Each call inverts the mode, so two calls restore the previous state.
	 */
	public void setDisplayCloseBtn(){
		displayCloseBtn = !displayCloseBtn;
		notifyDataSetChanged();
	}
	
	/**
	 * The adapter keeps the given list itself and later removes items from it when a close button
	 * is released.
	 */
	public void setmFavorList(List<VideoDetail> mFavorList) {
		this.mFavorList = mFavorList;
		notifyDataSetChanged();
	}


	@Override
	public int getCount() {
		return mFavorList!=null?mFavorList.size():0;
	}

	@Override
	public Object getItem(int position) {
		return mFavorList!=null?mFavorList.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int location, View convertView, ViewGroup parentView) {
		// A new cell is inflated and its child views are cached in a ViewHolder tag; a recycled
		// cell reuses the cached views.
		if(convertView==null){
			mViewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.movie_favor_item, null);
			mViewHolder.mImageView = (ImageView) convertView.findViewById(R.id.movie_pic);
			mViewHolder.mTextView = (TextView) convertView.findViewById(R.id.movie_name);
			mViewHolder.mCloseBtn = (ImageView) convertView.findViewById(R.id.imv_close);
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		
		String url = mFavorList.get(location).getImage().getUrl();
		mViewHolder.mImageView.setTag(url);
		// Clearing the bitmap first stops a recycled cell from showing the previous movie's poster
		// while the new one loads.
		mViewHolder.mImageView.setImageBitmap(null);
		ImageLoader.getInstance().displayImage(url, mViewHolder.mImageView);
		
		mViewHolder.mTextView.setText(mFavorList.get(location).getName());
		
		//宽高比
	  	Double ratio_border = 0.6276595744680851;
	  	Double ratio_image = 0.7151898734177216;
	  	//计算边框宽度
	  	Double border_width = FullScreen.mHeight/3.0-15.0;
	  	Double border_height = border_width/ratio_border;
	  	//计算图片宽高度
	  	Double image_width = border_width - DensityUtil.dip2px(mActivity, 15);
	  	Double image_height = image_width/ratio_image;
	  	//设置边框大小
		RelativeLayout rl_border = (RelativeLayout) convertView.findViewById(R.id.rl_border);
		RelativeLayout.LayoutParams border_params = new RelativeLayout.LayoutParams(border_width.intValue(),border_height.intValue());
		rl_border.setLayoutParams(border_params);
		
		//设置视频图片的大小
		RelativeLayout rl_image = (RelativeLayout) convertView.findViewById(R.id.rl_image);
	  	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(image_width.intValue(),image_height.intValue());
	  	params.topMargin = DensityUtil.dip2px(mActivity, 15);
	  	params.leftMargin = DensityUtil.dip2px(mActivity, 15);
	  	params.addRule(RelativeLayout.CENTER_HORIZONTAL);
	  	rl_image.setLayoutParams(params);
	  	
		if(displayCloseBtn){
			mViewHolder.mCloseBtn.setVisibility(View.VISIBLE);
		}else{
			mViewHolder.mCloseBtn.setVisibility(View.GONE);
		}
		
		mViewHolder.mCloseBtn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming ACTION_DOWN is needed for Android to deliver the later ACTION_UP to
				// this listener, so deletion only happens on release.
				if(event.getAction()==MotionEvent.ACTION_DOWN||event.getAction()==MotionEvent.ACTION_MOVE){
					return true;
				}else if(event.getAction()==MotionEvent.ACTION_UP){
					// location is the position this cell had when it was last bound; the record is
					// deleted from storage by id before the item leaves the in-memory list.
					LiveListService.getInstance(mActivity).delFavorMovie(mFavorList.get(location).getId());
					mFavorList.remove(location);
					notifyDataSetChanged();
					return true;
				}else if(event.getAction()==MotionEvent.ACTION_CANCEL){
					return false;
				}
				return true;
			}
		});
		return convertView;
	}
	
	class ViewHolder{
		ImageView mImageView;
		TextView mTextView;
		ImageView mCloseBtn;
	}

	
}
