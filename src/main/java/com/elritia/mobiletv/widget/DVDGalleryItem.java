/*
 * Builds one gallery item view and fills its image. init inflates the layout and creates the
 * Handler on its first call only. It then shows a bitmap already held, or starts a background
 * download of the data's small image. The download runs on LoadImage's shared executor, scales the
 * result to the ImageView's layout size and posts the display step back through that Handler. init
 * must run on a thread with a Looper, and setData must come first for a download to start.
 */
package com.elritia.mobiletv.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elritia.mobiletv.R;
import com.elritia.mobiletv.common.BitmapUtil;
import com.elritia.mobiletv.common.Constant;
import com.elritia.mobiletv.common.LoadImage;

import java.net.URL;

/**
 * 
 * 文件名 ： DVDGalleryItem.java 类描述 ：画廊事件项
 */
public final class DVDGalleryItem {

	private ImageView image = null;
	private View view = null;
	public Bitmap bitmap = null;
	private DVDGalleryInfo data = null;

	private Handler handler = null;

	public void init(Context context) {
		// The view, image and handler are created only once; later init calls reuse them and only
		// refresh the picture.
		if (view == null) {
			handler = new Handler();
			view = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.dvdpage_gralley, null);
			image = (ImageView) view.findViewById(R.id.dvdpage_gralley_image);

		}

		if (bitmap != null) {
			// SCREEN values up to 2 pass corner and shadow arguments 1, 1; larger values pass 3,
			// 2.
			if (Constant.SCREEN <= 2) {
				image.setImageBitmap(BitmapUtil.toCornerShadowFour(bitmap, 1, 1));
			} else {
				image.setImageBitmap(BitmapUtil.toCornerShadowFour(bitmap, 3, 2));
			}
			image.setBackgroundResource(0);
		} else if (data != null && data.getSmallImage() != null) {
			loadImage(data.getSmallImage());
		}
	}

	public DVDGalleryInfo getData() {
		return data;
	}

	public void setData(DVDGalleryInfo data) {
		this.data = data;
	}

	private void loadImage(final String path) {
		LoadImage.executorService.submit(new Runnable() {

			@Override
			public void run() {
				// createScaledBitmap needs positive sizes, so the ImageView must have explicit
				// width and height in RelativeLayout params. A negative match_parent or
				// wrap_content size, a failed decode (bit null) or an I/O error all end in the
				// catch with no image shown.
				RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) image.getLayoutParams();
				try {
					Bitmap bit = BitmapFactory.decodeStream(new URL(path)
							.openStream());
					bitmap = Bitmap.createScaledBitmap(bit, lParams.width,
							lParams.height, true);
					// The source is recycled only after the scaled copy exists, and only when scaling
					// did not return it unchanged.
					if (bit != bitmap) {
						bit.recycle();
					}
					// bitmap is assigned on the worker thread and then read inside the posted
					// runnable on the handler's thread.
					handler.post(new Runnable() {

						@Override
						public void run() {
							if (Constant.SCREEN <= 2) {
								image.setImageBitmap(BitmapUtil.toCornerShadowFour(
										bitmap, 1, 1));
							} else {
								image.setImageBitmap(BitmapUtil.toCornerShadowFour(
										bitmap, 3, 2));
							}
							image.setBackgroundResource(0);
						}
					});
				} catch (Exception e) {
				}
			}
		});
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}
}
