/*
 * Loads list-item bitmaps on a five-thread pool, keyed by item index, and hands each one to an
 * ImageCallback on the thread that built the instance. A request is served only when its key lies
 * near position. The bitmap comes from a JPEG cache in Constant.FILEDATAPATH named after the URL's
 * last segment; if it is not there, it is downloaded, scaled to x by y and written to that cache.
 * Loaded bitmaps are kept as weak references in hash, and once hash holds more than COUNT entries
 * an eviction pass runs on a second pool. release() recycles everything and must be the last call.
 */
package com.elritia.mobiletv.common;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 加载图片控件
 */

public final class LoadImage {

	/**
	 * Half-width of the key window around position that loadDrawable accepts; setVisibleItemCount
	 * adjusts small values.
	 */
	private int visibleItemCount = 15;
	/**
	 * Centre of the accepted key window, stored 4 above the value passed to setPosition.
	 */
	private int position = 0;

	/** 加载线程池 */
	public static ExecutorService executorService = Executors
			.newFixedThreadPool(5);
	/** 清理缓存线程池 */
	private static ExecutorService exService = Executors
			.newFixedThreadPool(10);

	/** 存放内存弱引用 */
	private Map<Integer, WeakReference<Bitmap>> hash = null;

	/** 图片路径缓存 */
	private Map<String, String> fPaths = null;

	/** 临时存放需要清理的bitmap引用下标 */
	private ArrayList<Integer> array = null;
	/** 回调消息队列 */
	private Handler handler = null;
	/**
	 * Target width (x) and height (y) passed to createScaledBitmap for downloaded images.
	 */
	private int x = 0;
	private int y = 0;
	/**
	 * Size of hash above which a load also queues an eviction pass.
	 */
	private final int COUNT = 90;

	/**
	 * True until getPath has scanned the cache directory once; the scan is never repeated.
	 */
	private boolean look = true;
	private boolean notSdcard = false;

	/**
	 * The status values are 1 for an exception while loading, 2 for OutOfMemoryError and 3 when
	 * the key lies outside the window.
	 */
	public static interface ImageCallback {
		public void imageLoaded(Bitmap bitmap);

		public void exception(int status);
	}

	/**
	 * new Handler() binds to the calling thread's Looper, so the constructor must run on a Looper
	 * thread, and every callback runs there.
	 */
	public LoadImage() {
		notSdcard = !Util.getInstance().hasSDCard();
		handler = new Handler();
		hash = new HashMap<Integer, WeakReference<Bitmap>>();
		array = new ArrayList<Integer>();
		fPaths = new HashMap<String, String>();
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	/**
	 * 异步图片加载
	 */
	public Bitmap loadDrawable(final int key, final String imageUrl,
			final ImageCallback callback) {
		executorService.submit(new Runnable() {
			// Holds the size of hash read before this key is added, so eviction is judged on the
			// earlier size.
			private int count = 0;
			// Kept as a field so the posted runnables can read the bitmap after run assigns it.
			Bitmap drawable = null;

			// 文件名key
			private String imageKey = null;

			@Override
			public void run() {
				imageKey = getKey(imageUrl);
				InputStream in = null;
				try {
					count = hash.size();
					// Example: with position 14 and visibleItemCount 15, keys -3 through 31 are
					// accepted; key 40 gets exception(3) without any loading.
					if (key >= (position - visibleItemCount - 2)
							&& key <= (position + visibleItemCount + 2)) {
						// 判断本地是否有缓存
						drawable = getLoadMap(imageKey);
						if (drawable == null) {
							in = new URL(imageUrl).openStream();
							// The bitmap is scaled to x by y, so setX and setY must be positive
							// before loading. bt2 is recycled right after because only the scaled
							// copy is kept, unless scaling returned bt2 itself.
							Bitmap bt2 = BitmapFactory.decodeStream(in);
							drawable = Bitmap.createScaledBitmap(bt2, x, y,
									true);
							if (bt2 != drawable) {
								bt2.recycle();
							}
							// The callback is posted before the bitmap is recorded and saved, so
							// the caller can see it before the disk write finishes.
							handler.post(new Runnable() {
								@Override
								public void run() {
									callback.imageLoaded(drawable);
								}
							});
							// clearData_Add only queues work; the add and the eviction run as
							// separate tasks on exService, so their order is not fixed.
							clearData_Add(true, key, drawable);
							saveFile2(imageKey, drawable);
							// Eviction is queued only when hash held more than COUNT (90) entries
							// before this load.
							if (count > COUNT) {
								clearData_Add(false, key, null);
							}
							return;
						} else {
							handler.post(new Runnable() {
								@Override
								public void run() {
									callback.imageLoaded(drawable);
								}
							});
							clearData_Add(true, key, drawable);
							if (count > COUNT) {
								clearData_Add(false, key, null);
							}
							return;
						}
					} else {
						handler.post(new Runnable() {
							@Override
							public void run() {
								callback.exception(3);
							}
						});
					}
				} catch (final Exception e) {
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							callback.exception(1);

						}
					}, 0);
				} catch (OutOfMemoryError error) {
					// On OutOfMemoryError an eviction pass is queued before status 2 is reported.
					clearData_Add(false, key, null);
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							callback.exception(2);
						}
					}, 0);
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
						}
					}
				}
			}
		});
		// Always returns null; the bitmap reaches the caller only through callback.imageLoaded.
		return null;
	}

	public final int getVisibleItemCount() {
		return visibleItemCount;
	}

	/**
	 * 0 is ignored, and values below 5 get 5 added, so 3 becomes 8 while 7 stays 7.
	 */
	public final void setVisibleItemCount(int visibleItemCount) {
		if (visibleItemCount != 0) {
			if (visibleItemCount < 5) {
				this.visibleItemCount = visibleItemCount + 5;
			} else {
				this.visibleItemCount = visibleItemCount;
			}
		}
	}

	public final int getPosition() {
		return position;
	}

	public final void setPosition(int _position) {
		// 0 is ignored, so only release() resets position; 10 is stored as 14.
		if (_position != 0) {
			this.position = _position + 4;
		}
	}

	/***************************************************************************
	 * 文件操作
	 **************************************************************************/

	/**
	 * 保存文件到本地
	 * 
	 * @param name
	 *            图片名称
	 * @param bt
	 *            需要保存的图片
	 */
	synchronized private void saveFile2(String name, Bitmap bt) {
		// Each name is written once per instance; a name already in fPaths is not rewritten.
		if (!fPaths.containsKey(name)) {
			if (!(null == bt) && !bt.isRecycled()) {
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(Constant.FILEDATAPATH + "/"
							+ name);
					bt.compress(CompressFormat.JPEG, 60, out);
					File file = new File(Constant.FILEDATAPATH + "/" + name);
					// A zero-length file is deleted and left out of fPaths, so a later save of
					// that name tries again.
					if (file.length() != 0) {
						fPaths.put(name, Constant.FILEDATAPATH + "/" + name);
					} else {
						file.delete();
					}
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 截取URl链接名称
	 */
	private final String getKey(String imagePath) {
		return imagePath.substring(imagePath.lastIndexOf("/") + 1,
				imagePath.length());
	}

	/**
	 * 从存储卡中获取图片
	 * 
	 * @param name
	 *            图片名称
	 * @return 返回图片
	 */
	private Bitmap getLoadMap(String name) {
		Bitmap bt = null;
		// notSdcard holds the negated result of hasSDCard(), so the disk cache is read only when
		// this flag is false.
		if (!notSdcard) {
			// Known names are read straight from disk; a decode failure leaves bt null, and the
			// caller then downloads.
			if (fPaths.containsKey(name)) {
				InputStream in = null;
				try {
					in = new FileInputStream(Constant.FILEDATAPATH + "/"
							+ name);
					bt = BitmapFactory.decodeStream(in);
				} catch (Exception e) {
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			} else if (getPath(name)) {
				InputStream in = null;
				try {
					in = new FileInputStream(Constant.FILEDATAPATH + "/"
							+ name);
					bt = BitmapFactory.decodeStream(in);
				} catch (OutOfMemoryError error) {
					// On OutOfMemoryError bt stays null, so the image is downloaded and scaled
					// instead.
					System.gc();
				} catch (Exception e) {
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return bt;
	}

	/**
	 * 获取保存的路径
	 * 
	 * @param name
	 *            文件名称
	 * @return 如果存放查询文件目录下，返回true
	 */
	private boolean getPath(String name) {
		// Only the first call scans; it deletes zero-length files, records every other file in
		// fPaths and reports whether name was among them.
		if (look) {
			boolean status = false;
			look = false;
			File[] files = new File(Constant.FILEDATAPATH).listFiles();
			// listFiles returns null when the directory is missing or unreadable; look is already
			// false, so no rescan happens.
			if (files == null) {
				return false;
			}
			for (File f : files) {
				String fName = f.getName();
				if (f.length() == 0) {
					f.delete();
				} else {
					fPaths.put(fName, f.getPath());
					if (fName.equals(name)) {
						status = true;
					}
				}
			}
			return status;
		} else {
			return false;
		}
	}

	/***************************************************************************
	 * 清理缓存部分
	 **************************************************************************/
	synchronized private void clera_add(boolean isClear, int symbol,
			Bitmap buffBt) {
		// With isClear false this runs an eviction pass over hash; with true it records buffBt
		// under symbol. The method is synchronized, so calls from the ten exService threads never
		// overlap.
		if (!isClear) {
			Iterator<Entry<Integer, WeakReference<Bitmap>>> iter = hash
					.entrySet().iterator();
			Bitmap b = null;
			try {
				while (iter.hasNext()) {
					Entry<Integer, WeakReference<Bitmap>> entry = iter.next();
					int key = entry.getKey();
					b = entry.getValue().get();
					if (key < position && key > position + visibleItemCount) {
						// Entries more than 40 keys away from symbol are recycled and queued in
						// array.
						if (key < (symbol - 40) || key > (symbol + 40)) {
							if (!(null == b) && !b.isRecycled()) {
								b.recycle();
							}
							array.add(key);
						}
					}
				}
				// Removal waits until after the iteration, because removing from a HashMap while
				// iterating its entrySet would throw ConcurrentModificationException.
				for (int i : array) {
					b = hash.get(i).get();
					b = null;
					hash.get(i).clear();
					if (!(null == b) && !b.isRecycled()) {
						b.recycle();
					}
					hash.remove(i);
				}
				array.clear();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// The first bitmap stored for a key is kept; later ones for the same key are not
			// recorded.
			if (!hash.containsKey(symbol)) {
				hash.put(symbol, new WeakReference<Bitmap>(buffBt));
			}
		}
	}

	/**
	 * 清理缓存
	 */
	private void clearData_Add(final boolean isClear, final int symbol,
			final Bitmap buffBt) {
		// Runs on exService so the loading thread does not wait on the synchronized cache update.
		exService.submit(new Runnable() {
			@Override
			public void run() {
				clera_add(isClear, symbol, buffBt);
			}
		});
	}

	/**
	 * Resets the window, recycles every bitmap still reachable, then nulls hash, array, fPaths and
	 * handler, so no load or save may run after it.
	 */
	public void release() {
		position = 0;
		visibleItemCount = 5;
		try {
			Bitmap bt = null;
			Iterator<Entry<Integer, WeakReference<Bitmap>>> iter = hash
					.entrySet().iterator();
			while (iter.hasNext()) {
				Entry<Integer, WeakReference<Bitmap>> entry = iter.next();
				bt = entry.getValue().get();
				if (!(null == bt) && !bt.isRecycled()) {
					bt.recycle();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		hash.clear();
		hash = null;
		array.clear();
		array = null;
		fPaths.clear();
		fPaths = null;
		handler = null;
	}

}
