/*
 * Loads a bitmap for an ImageView on a new thread. It tries an in-memory soft-reference cache
 * first, then a file under localPath, then an HTTP download. The result goes to ImageCallBack
 * through a Handler, so the callback runs on the thread that called loadBitmap. When external
 * storage is present, a download is saved under localPath and decoded from that file; otherwise it
 * is decoded straight from the stream.
 */
package com.elritia.mobiletv.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;

public class AsyncBitmapLoader {
	private static final String TAG = "AsyncBitmapLoader";
	/**
	 * Keys can outlive their bitmaps, because the garbage collector may clear a soft reference
	 * while its entry stays in the map.
	 */
	private HashMap<String, SoftReference<Bitmap>> imageCache = null;

	public AsyncBitmapLoader() {
		imageCache = new HashMap<String, SoftReference<Bitmap>>();
	}

	public void loadBitmap(final ImageView imageView, final String imageURL,
			final String localPath, final ImageCallBack imageCallBack) {
		// A Handler built with no arguments binds to the calling thread's Looper, so loadBitmap
		// must be called on a thread that has one, such as the UI thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				imageCallBack.imageLoad(imageView, (Bitmap) msg.obj);
			}
		};

		try {
			new Thread() {
				@Override
				public void run() {
					// If the URL is present but its bitmap was cleared, the else branch is not
					// taken, so the file check is skipped and control falls through to the network
					// fetch.
					if (imageCache.containsKey(imageURL)) {
						SoftReference<Bitmap> softReference = imageCache
								.get(imageURL);
						Bitmap bitmap = softReference.get();
						if (bitmap != null) {
							DebugUtil.debug(TAG, "load image from memory");

							// A memory hit delivers the cached bitmap without touching disk or
							// network.
							Message msg = handler.obtainMessage(0, bitmap);
							handler.sendMessage(msg);
							return;
						}
					}

					else {
						if (Util.getInstance().hasSDCard()) {
							try {
								// The file name is the text after the last slash plus an
								// underscore, e.g. ".../img/poster.jpg" gives "poster.jpg_". URLs
								// ending in the same segment therefore share one file.
								String filename = imageURL.substring(imageURL
										.lastIndexOf("/") + 1)
										+ "_";
								File folder = new File(localPath);
								if (!folder.exists()) {

									folder.mkdirs();
								}

								File[] files = folder.listFiles();
								int i = 0;
								for (; i < files.length; i++) {
									if (filename.equals(files[i].getName())) {
										break;
									}
								}
								// 如果图片存在本地缓存目录，则不去服务器下载
								if (i < files.length) {
									DebugUtil.debug(TAG,
											"load image from local");
									Bitmap bitmap = BitmapFactory
											.decodeFile(localPath + filename);
									imageCache
											.put(imageURL,
													new SoftReference<Bitmap>(
															bitmap));// 添加缓存图片

									Message msg = handler
											.obtainMessage(0, bitmap);
									handler.sendMessage(msg);

									return;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					// A null stream (non-200 response or error) sends no message, so imageCallBack
					// is not called for this request.
					InputStream is = getInputStreamFromUrl(imageURL);
					if (is != null) {
						Bitmap bitmap = null;
						if (Util.getInstance().hasSDCard()) {
							File f = new File(localPath
									+ imageURL.substring(imageURL
											.lastIndexOf("/") + 1) + "_");
							if (!f.exists()) {
								try {
									f.createNewFile();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							try {
								byte[] buffer = new byte[1024];
								// Copies the response in 1 KB chunks; an IOException deletes the
								// partial file, and the decode that follows then yields null,
								// which is cached and delivered.
								FileOutputStream fos = new FileOutputStream(f);
								int len;
								while (true) {
									len = is.read(buffer);
									if (len == -1) {
										break;
									}
									fos.write(buffer, 0, len);
								}
								is.close();
								fos.close();
								DebugUtil
										.debug(TAG,
												"load image from network and save to local");
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
								f.delete();
							}

							bitmap = BitmapFactory.decodeFile(localPath
									+ imageURL.substring(imageURL
											.lastIndexOf("/") + 1) + "_");

						} else {
							// Without external storage nothing is written to disk, and only the
							// memory cache keeps the result.
							bitmap = BitmapFactory.decodeStream(is);
						}
						imageCache
								.put(imageURL, new SoftReference<Bitmap>(bitmap));// 添加缓存图片
						Message msg = handler.obtainMessage(0, bitmap);
						handler.sendMessage(msg);
					}
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 获取下载得到的流
	private InputStream getInputStreamFromUrl(String url) {
		// Returns the response stream only for HTTP 200, with 5 s to connect and 9 s per read; any
		// other status or exception gives null.
		InputStream content = null;
		try {
			URL urll = new URL(url);
			HttpURLConnection con = (HttpURLConnection) urll.openConnection();
			con.setConnectTimeout(5 * 1000);
			con.setReadTimeout(9 * 1000);
			con.setRequestMethod("GET");
			con.setDoInput(true);
			if (con.getResponseCode() == 200) {
				content = con.getInputStream();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (ProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return content;
	}

	public interface ImageCallBack {
		public void imageLoad(ImageView imageView, Bitmap bitmap);
	}
}
