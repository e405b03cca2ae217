/*
 * Represents one segment entry with its image, name, play time and play button. The constructor
 * inflates the layout and wires the button. setData supplies the DVDSegmentInfo, and init fills
 * the texts and then shows a held bitmap or downloads one. Releasing a touch on play logs a
 * "clickFragment" analytics event and starts DvdPlayer with the segment's name and a request URL
 * built from the SERVER_BASE manifest value and the segment uuid. Downloads run on LoadImage's
 * shared executor, and the handler field, created during construction, applies the scaled bitmap
 * on the constructing thread.
 */
package com.elritia.mobiletv.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elritia.mobiletv.DvdPlayer;
import com.elritia.mobiletv.R;
import com.elritia.mobiletv.common.BitmapUtil;
import com.elritia.mobiletv.common.Constant;
import com.elritia.mobiletv.common.LoadImage;
import com.elritia.mobiletv.common.ManifestMetaData;
import com.elritia.mobiletv.entity.DVDSegmentInfo;
import com.umeng.analytics.MobclickAgent;

import java.net.URL;

/**
 * 
 * 文件名 ： DVDSegmentItem.java 类描述 ： 点播简介Item
 */
public final class DVDSegmentItem {

	private ImageView image = null;
	private TextView name = null;
	private TextView playTime = null;
	private View view = null;
	private DVDSegmentInfo data = null;
	private Bitmap bitmap = null;
	private ImageButton play = null;

	/**
	 * True while no download is running; init starts a new download only when it is true.
	 */
	private boolean load = true;

	public DVDSegmentItem(final Context context) {
		view = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.dvdpage_item, null);
		image = (ImageView) view.findViewById(R.id.dvdpage_item_image);
		name = (TextView) view.findViewById(R.id.dvdpage_item_name);
		playTime = (TextView) view.findViewById(R.id.dvdpage_item_time);
		play = (ImageButton) view.findViewById(R.id.dvdpage_item_play);
		// The listener returns false, so the touch is not consumed and the button still gets its
		// normal press handling.
		play.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_UP starts playback, so one tap opens the player once; data must be
				// set by then because its getters are called here.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					MobclickAgent.onEvent(context, "clickFragment",
							data.getName());
					Intent it = new Intent();

					// The path is appended directly after SERVER_BASE, so that value must supply
					// its own trailing separator.
					it.putExtra("url",
							ManifestMetaData.getString(context, "SERVER_BASE") + "p/req_dvd_segment?dvdSegmentUuid="
									+ data.getUuid()
									+ "&cfFlag=WTV&deviceType=0");
					it.putExtra("name", data.getName());
					it.setClass(context, DvdPlayer.class);
					context.startActivity(it);
				}
				return false;
			}
		});
	}

	/**
	 * Requires setData first. A bitmap kept from an earlier download is reused, so repeated init
	 * calls do not fetch again.
	 */
	public void init() {
		name.setText(data.getName());
		playTime.setText(data.getPlayTime());
		if (bitmap != null) {
			if (Constant.SCREEN <= 2) {
				image.setImageBitmap(BitmapUtil.toCornerShadowFour(bitmap, 1, 1));
			} else {
				image.setImageBitmap(BitmapUtil.toCornerShadowFour(bitmap, 3, 2));
			}
			image.setBackgroundResource(0);
		} else if (data.getImageUrl() != null && load) {
			loadImage(data.getImageUrl());
		}
	}

	/**
	 * Shows the loaded bitmap with rounded, shadowed corners.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (Constant.SCREEN <= 2) {
				image.setImageBitmap(BitmapUtil.toCornerShadowFour(bitmap, 1, 1));
			} else {
				image.setImageBitmap(BitmapUtil.toCornerShadowFour(bitmap, 3, 2));
			}
			image.setBackgroundResource(0);
			super.handleMessage(msg);
		}
	};

	/**
	 * Downloads the image in the background and scales it to the view size.
	 */
	private void loadImage(final String path) {
		LoadImage.executorService.submit(new Runnable() {

			@Override
			public void run() {
				// load is cleared here and set again after success or failure, so a failed
				// download can be retried by a later init call.
				load = false;

				// As in the gallery item, the layout params must be RelativeLayout params with
				// positive width and height, or scaling throws into the catch.
				RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) image.getLayoutParams();

				try {
					Bitmap bit = BitmapFactory.decodeStream(new URL(path)
							.openStream());
					bitmap = Bitmap.createScaledBitmap(bit, lParams.width,
							lParams.height, true);
					// Only an empty message is sent; handleMessage reads the bitmap field on the
					// handler's thread.
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
				}

				load = true;
			}
		});
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	public DVDSegmentInfo getData() {
		return data;
	}

	public void setData(DVDSegmentInfo data) {
		this.data = data;
	}
}
