/*
 * Loads remote images into ImageViews through three levels: a static in-memory LruCache, then a
 * file in the image directory, then a download. Each view carries two tags: R.string.app_name
 * holds the url it wants, and R.string.imageworker_tag holds the BitmapWorkerTask loading it.
 * loadImageSized checks the tags and the cache on the caller's thread, then submitLoadTask starts
 * a task. The task decodes in the background and caches the result, and in onPostExecute it sets
 * the image only if the view still wants that url from that task.
 */
package com.um.ushow.main.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.ViewTreeObserver;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.library.youshow.R;
import com.um.ushow.main.UShow;
import com.um.ushow.main.file.ImageDecoder;

import java.io.File;
import java.lang.ref.WeakReference;

public final class ImageWorker {

	public static interface ImageLoadCallback {
		public void onImageLoaded(BitmapDrawable drawable, Object extra);
	}

	private final Object lock;

	private String imageDir;

	private boolean useMemoryCache;

	/**
	 * Static, so every instance shares one cache; the first instance built creates it.
	 */
	private static LruCache<String, BitmapDrawable> memoryCache;

	protected boolean initialized;

	protected Resources resources;

	private boolean pauseWork;

	private boolean exitTasksEarly;

	private static ImageWorker instance = null;

	public static synchronized ImageWorker getInstance() {
		if (instance == null) {
			instance = new ImageWorker(UShow.appContext, null, true);
		}
		return instance;
	}

	public ImageWorker(Context context, String imageDir, boolean useMemoryCache) {

		lock = new Object();
		exitTasksEarly = false;
		pauseWork = false;
		initialized = false;
		this.imageDir = null;
		this.useMemoryCache = true;

		// The directory falls back to UShow.photoDir and is created if missing. Downloaded files
		// are stored there under cacheKey names.
		if (TextUtils.isEmpty(this.imageDir)) {
			this.imageDir = UShow.photoDir;
		}

		File dir2 = new File(this.imageDir);
		if (!dir2.exists()) {
			dir2.mkdirs();
		}
		resources = context.getResources();
		if (memoryCache == null && this.useMemoryCache) {
			ActivityManager activityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			int memClass = activityManager.getMemoryClass();
			// One quarter of the app's memory class, in bytes. For example, a memory class of 64
			// gives 1024 * 1024 * 64 / 4 = 16,777,216.
			int cacheSize = 1024 * 1024 * memClass / 4;

			Logger.log("ImageWorker", "mImageCache cacheSize = " + cacheSize);

			memoryCache = new LruCache<String, BitmapDrawable>(cacheSize) {

				@Override
				protected int sizeOf(String key, BitmapDrawable value) {
					int byteSize = 0;
					Bitmap bitmap = null;
					BitmapDrawable bitmapDrawable = (BitmapDrawable) value;

					Logger.log("ImageWorker", "sizeOf size = " + memoryCache.size());
					if (bitmapDrawable != null) {
						bitmap = bitmapDrawable.getBitmap();
						if (bitmap != null && !bitmap.isRecycled()) {
							Logger.log("ImageWorker",
									"bitmap size = "
											+ bitmap.getRowBytes()
													* bitmap.getHeight());
						}
						int rowBytes = bitmap.getRowBytes();
						byteSize = bitmap.getHeight() * rowBytes;
					}
					return byteSize;
				}

				@Override
				protected void entryRemoved(boolean evicted, String key,
						BitmapDrawable oldValue, BitmapDrawable newValue) {
					super.entryRemoved(evicted, key, oldValue, newValue);
					Logger.log("ImageWorker",
							"entryRemoved size = " + memoryCache.size());

				}
			};
		}
	}

	/**
	 * Uses the view's current size. Before layout both values are 0, so loadImageSized defers the
	 * load to the first pre-draw. No loading drawable is passed.
	 */
	public final void loadImage(String url, Drawable loadingDrawable,
			ImageView imageView) {
		if (imageView == null) {
			return;
		}

		loadImageSized(url, null, imageView, imageView.getWidth(),
				imageView.getHeight());
	}

	public final void loadImageSized(final String url, Drawable loadingDrawable,
			ImageView imageView, int width, int height) {
		// An empty url only shows the loading drawable and leaves the tags and any running task as
		// they are.
		if (TextUtils.isEmpty(url)) {
			if (imageView != null && loadingDrawable != null) {
				imageView.setImageDrawable(loadingDrawable);
			}
			return;
		}
		// R.string.app_name tags the view with its requested url,
		// R.string.imageworker_tag with its running task
		String tempUrl = String.valueOf(imageView
				.getTag(R.string.app_name));

		// String.valueOf turns a missing tag into the text "null", so only a real earlier url can
		// match. For the same url with a live task, the loading drawable is shown and that task
		// will deliver. With no task, or a cancelled one, the code goes on to the lookup below.
		if (!TextUtils.isEmpty(tempUrl) && tempUrl.equals(url)) {

			BitmapWorkerTask oldWorkerTask = getBitmapWorkerTask(imageView);
			if (oldWorkerTask == null || oldWorkerTask.isCancelled()) {
			} else {
				imageView.setImageDrawable(loadingDrawable);
				return;
			}
		} else {
			// A different url: the old task is cancelled and its view reference cleared so it can
			// never draw here, and both tags are reset.
			BitmapWorkerTask oldWorkerTask = getBitmapWorkerTask(imageView);
			imageView.setTag(R.string.imageworker_tag, null);
			imageView.setTag(R.string.app_name, null);

			if (oldWorkerTask != null) {
				oldWorkerTask.cancel(true);
				oldWorkerTask.imageViewRef.clear();
			}
		}

		BitmapDrawable value = null;
		if (memoryCache != null && useMemoryCache) {
			value = memoryCache.get(cacheKey(url));
		}

		if (value != null) {
			imageView.setImageDrawable(value);
		} else {
			// Not found in memory cache
			imageView.setImageDrawable(loadingDrawable);
			// The url tag is set before any task starts, so onPostExecute can confirm the view
			// still wants this image.
			imageView.setTag(R.string.app_name, url);
			if (width > 0 && height > 0) {
				submitLoadTask(url, imageView, width, height, null);
			} else {
				// Wait until layout to work out the size of the ImageView
				final ViewTreeObserver observer = imageView
						.getViewTreeObserver();
				final ImageView imageViewFinal = imageView;
				// The listener removes itself on its first call so it fires once, then submits
				// with the laid-out size. Returning true lets that frame draw.
				observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						imageViewFinal.getViewTreeObserver()
								.removeOnPreDrawListener(this);
						submitLoadTask(url, imageViewFinal,
								imageViewFinal.getWidth(),
								imageViewFinal.getHeight(), null);
						return true;
					}
				});
			}
		}
	}

	/**
	 * Holds the view weakly so a pending load does not keep a detached view alive. url is filled
	 * in only when doInBackground starts.
	 */
	final class BitmapWorkerTask extends AsyncTask<String, Void, BitmapDrawable> {

		private String url;
		private final WeakReference<ImageView> imageViewRef;
		private final Object extra;
		private ImageWorker worker;
		private int reqWidth;
		private int reqHeight;

		public BitmapWorkerTask(ImageView imageView, int width, int height,
				Object extra) {
			worker = ImageWorker.this;
			if (imageView != null) {
				imageViewRef = new WeakReference<ImageView>(imageView);
			} else {
				imageViewRef = null;
			}

			this.extra = extra;
			reqWidth = width;
			reqHeight = height;
		}

		@Override
		protected BitmapDrawable doInBackground(String... params) {
			return loadBitmap(params);
		}

		@Override
		protected void onPostExecute(BitmapDrawable value) {

			// A cancelled task, or exitTasksEarly, discards the result here even though the cache
			// may already hold it.
			if (isCancelled() || worker.exitTasksEarly) {
				value = null;
			}

			// The image is set only if the view still points at this task and its url tag matches.
			// Once the view is found, its task tag is cleared either way.
			final ImageView imageView = getAttachedImageView();
			if (imageView != null) {
				String tempUrl = String.valueOf(imageView
						.getTag(R.string.app_name));
				if (!TextUtils.isEmpty(tempUrl) && tempUrl.equals(url)
						&& value != null) {
					imageView.setImageDrawable(value);
				} else {
				}
				imageView.setTag(R.string.imageworker_tag, null);
			}

			ImageLoadCallback callback = null;

			if (callback != null && value != null) {
				try {
					callback.onImageLoaded(value, extra);
				} catch (Exception ignored) {
				}
			}

			if (imageViewRef != null) {
				imageViewRef.clear();
			}
		}

		@Override
		protected void onCancelled(BitmapDrawable value) {
			super.onCancelled(value);
			synchronized (worker.lock) {
				worker.lock.notifyAll();
			}

			if (imageViewRef != null) {
				imageViewRef.clear();
			}
		}

		private BitmapDrawable loadBitmap(String... params) {
			Bitmap bitmap = null;
			BitmapDrawable drawable = null;

			synchronized (worker.lock) {
				final ImageWorker worker = this.worker;
			}
			// Recording the url here lets submitLoadTask recognise a repeat request for a running
			// task.
			url = params[0];

			if (!isCancelled() && !worker.exitTasksEarly) {
				bitmap = worker.decodeBitmap(params[0], reqWidth, reqHeight);
			}

			// With the memory cache on, a decoded bitmap is cached even if the task was cancelled
			// meanwhile, so a later request for that url hits the cache.
			if (!useMemoryCache && isCancelled()) {
				// The work task was cancelled by another background work task,
				// so there's no need to cache it
				if (bitmap != null) {
					bitmap.recycle();
					bitmap = null;
				}
			} else {
				if (bitmap != null) {
					drawable = new BitmapDrawable(resources, bitmap);
					if (useMemoryCache && memoryCache != null) {
						memoryCache.put(cacheKey(url), drawable);
					}
				}
			}
			return drawable;
		}

		/**
		 * Returns null when the view has been collected or now points at another task, which keeps
		 * a reused view from showing a stale image.
		 */
		private ImageView getAttachedImageView() {
			if (imageViewRef != null) {
				final ImageView imageView = imageViewRef.get();
				final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

				if (this == bitmapWorkerTask) {
					return imageView;
				}
			}

			return null;
		}
	}

	/**
	 * Keys are the decimal hash code of the url. The same key names both the cache entry and the
	 * file on disk, so urls with equal hash codes share both.
	 */
	private static String cacheKey(String url) {
		return url == null ? "" : url.hashCode() + "";
	}

	private void submitLoadTask(String url, ImageView imageView, int width,
			int height, Object extra) {
		boolean createWorker = true;
		// An existing task for the same url is left running and no new one starts. Any other task
		// is cancelled and both tags are cleared before the new task is tagged.
		final BitmapWorkerTask oldWorkerTask = getBitmapWorkerTask(imageView);
		if (oldWorkerTask != null) {
			if (oldWorkerTask.url != null && oldWorkerTask.url.equals(url)) {
				createWorker = false;
			} else {
				oldWorkerTask.cancel(true);
				imageView.setTag(R.string.imageworker_tag, null);
				imageView.setTag(R.string.app_name, null);
			}
		}

		if (createWorker) {
			final BitmapWorkerTask bitmapWorkerTask = new BitmapWorkerTask(
					imageView, width, height, extra);
			if (imageView != null) {
				imageView
						.setTag(R.string.imageworker_tag, bitmapWorkerTask);
			}
			bitmapWorkerTask.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, url);
		}
	}

	protected final Bitmap decodeBitmap(String url, int width, int height) {
		Bitmap bitmap = null;

		final String path = imageDir + File.separator + cacheKey(url);
		// When both dimensions are nonzero, a sampled bitmap near the requested size is decoded;
		// otherwise the full file is decoded.
		if (width != 0 && height != 0) {
			bitmap = ImageDecoder.decodeSampled(path, width, height);
		} else {
			bitmap = ImageDecoder.decodeFile(path);
		}

		if (bitmap == null) {
			try {
				if (StorageUtil.isExternalStorageMounted()) {
					// With external storage mounted, the image is downloaded to the cache path. A
					// result of 404 gives the imagewall_default bitmap, any other nonzero result
					// decodes the saved file, and 0 leaves null.
					int result = CommonUtil.downloadFile(url, path);

					if (result == 404) {
						bitmap = ImageDecoder.drawableToBitmap(resources
								.getDrawable(R.drawable.imagewall_default));
					} else if (result != 0) {
						if (width != 0 && height != 0) {
							bitmap = ImageDecoder.decodeSampled(path, width,
									height);
						} else {
							bitmap = ImageDecoder.decodeFile(path);
						}
					}
				} else {
					// Without storage, the image is fetched straight into memory, falling back to
					// the imagewall_default bitmap.
					if (width != 0 && height != 0) {
						bitmap = ImageDecoder.downloadScaled(url, width, height);
					} else {
						bitmap = ImageDecoder.downloadBitmap(url);
					}
					if (bitmap == null) {
						bitmap = ImageDecoder.drawableToBitmap(resources
								.getDrawable(R.drawable.imagewall_default));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null) {
			Object tempObject = imageView
					.getTag(R.string.imageworker_tag);
			if (tempObject instanceof BitmapWorkerTask) {
				final BitmapWorkerTask bitmapWorkerTask = (BitmapWorkerTask) tempObject;
				if (bitmapWorkerTask != null) {
					return bitmapWorkerTask;
				}
			}
		}

		return null;
	}

}
