/*
 * Shows an image from a URL in a dialog without a title. The constructor sets the layout, starts
 * the download and shows the dialog at once, with a progress bar visible. The download runs on
 * LoadImage's shared executor and reports through handler. On success the bitmap is kept in a
 * SoftReference and shown; on failure the error text appears, and both outcomes hide the progress
 * bar. Pressing back recycles the held bitmap, if the reference still has one, before the dialog
 * closes.
 */
package com.elritia.mobiletv.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elritia.mobiletv.R;
import com.elritia.mobiletv.common.Constant;
import com.elritia.mobiletv.common.LoadImage;

import java.lang.ref.SoftReference;
import java.net.URL;

/**
 * 
 * 文件名: ImageDialog.java 类描述：图片详情对话框
 */
public class ImageDialog extends Dialog {

	private ImageView image = null;
	private ProgressBar bar = null;
	private SoftReference<Bitmap> soft = null;
	private String path = null;
	private TextView text = null;

	/**
	 * Must be called on a thread with a Looper, because the handler field is created during
	 * construction. Field initializers run after the super call but before this body, so handler
	 * exists before loadImage can post to it.
	 */
	public ImageDialog(Context context, String _path) {
		super(context, R.style.dialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dvd_image);
		image = (ImageView) findViewById(R.id.dvd_image_view);
		bar = (ProgressBar) findViewById(R.id.dvd_image_progress);
		text = (TextView)findViewById(R.id.dvd_image_text);
		path = _path;
		loadImage();
		show();
	}

	/**
	 * What 0 shows the loaded image, what 1 shows the error text.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0){
			// soft.get() is null if the reference was already cleared by the collector or by
			// onBackPressed; the ImageView then shows nothing.
			image.setImageBitmap(soft.get());
			}else if(msg.what == 1){
				text.setVisibility(View.VISIBLE);
			}
			bar.setVisibility(View.GONE);
			super.handleMessage(msg);
		}
	};

	/**
	 * Downloads the image in the background and fits it to the screen.
	 */
	private void loadImage() {
		LoadImage.executorService.submit(new Runnable() {

			@Override
			public void run() {
				Bitmap tempBitmap = null;
				try {
					tempBitmap = BitmapFactory.decodeStream(new URL(path)
							.openStream());
					int height = tempBitmap.getHeight();
					int width = tempBitmap.getWidth();

					int standHeight = Constant.SCREENHEIGHT;
					int standWidth = Constant.SCREENWIDTH;

					if (standHeight <= Constant.SCREENHEIGHT
							&& standWidth <= Constant.SCREENWIDTH) {
						soft = new SoftReference<Bitmap>(tempBitmap);
						handler.sendEmptyMessage(0);
					} else {
						Bitmap localBitmap = null;
						if (height < standHeight && width < standWidth) {
							localBitmap = Bitmap.createScaledBitmap(tempBitmap,
									width, height, true);
							tempBitmap.recycle();

							soft = new SoftReference<Bitmap>(localBitmap);
						} else if (height < standHeight && width > standWidth) {
							localBitmap = Bitmap.createScaledBitmap(tempBitmap,
									standWidth,
									(int) (standWidth * height * 1.0 / width),
									true);
							tempBitmap.recycle();
							soft = new SoftReference<Bitmap>(localBitmap);

						} else if (height > standHeight && width < standWidth) {
							localBitmap = Bitmap.createScaledBitmap(tempBitmap,
									(int) (standHeight * width * 1.0 / height),
									standHeight, true);
							tempBitmap.recycle();
							soft = new SoftReference<Bitmap>(localBitmap);
						} else if (width > height) {
							localBitmap = Bitmap.createScaledBitmap(tempBitmap,
									standWidth,
									(int) (standWidth * height * 1.0 / width),
									true);
							tempBitmap.recycle();
							soft = new SoftReference<Bitmap>(localBitmap);
						} else {
							localBitmap = Bitmap.createScaledBitmap(tempBitmap,
									(int) (standHeight * width * 1.0 / height),
									standHeight, true);
							tempBitmap.recycle();
							soft = new SoftReference<Bitmap>(localBitmap);
						}
						handler.sendEmptyMessage(0);
					}
				} catch (OutOfMemoryError e) {
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					handler.sendEmptyMessage(1);
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Recycling frees the pixel memory before closing. The null checks cover a download that
		// has not finished, or one that failed and never set soft.
		if(soft != null && soft.get() != null){
			soft.get().recycle();
		}
		
		if(soft != null){
			soft.clear();
		}
		soft = null;
		super.onBackPressed();
	}
}
