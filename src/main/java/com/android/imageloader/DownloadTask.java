/*
 * Runnable that loadBitmapAsync queues on a pool thread: it loads the bitmap synchronously, caches
 * it by URL as a soft reference, and posts it to the handler as message what 0 for main-thread
 * delivery.
 */
package com.android.imageloader;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.SoftReference;

final class DownloadTask
  implements Runnable
{
  private final ImageCallback callback;
  private final Handler handler;
  private final String url;
  final AsyncImageLoader loader;

  DownloadTask(AsyncImageLoader loader, String url, ImageCallback callback, Handler handler)
  {
    this.loader = loader;
    this.url = url;
    this.callback = callback;
    this.handler = handler;
  }

  @Override
  public final void run()
  {
    Bitmap bitmap = this.loader.loadBitmap(this.loader.context, this.url);
    if ((bitmap != null) && (!bitmap.isRecycled()))
    {
      AsyncImageLoader.memoryCache.put(this.url, new SoftReference<Bitmap>(bitmap));
      // Null or recycled results are neither cached nor delivered, so the callback is never called
      // on failure.
      if (this.callback != null)
      {
        Message message = this.handler.obtainMessage(0, bitmap);
        this.handler.sendMessage(message);
      }
    }
  }
}
