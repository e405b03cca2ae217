/*
 * Applies a loaded bitmap to the AdImageView only when it is non-null, not recycled, and its URL
 * equals the ad item's image URL, so results for any other URL are discarded.
 */
package com.android.imageloader;

import android.graphics.Bitmap;

import com.android.mis.widget.AdImageView;
import com.android.mis.model.AdItem;

import java.io.InputStream;

final class ViewImageCallback
  implements ImageCallback
{
  final MainActivity activity;
  private final AdItem request;
  private final AdImageView view;

  ViewImageCallback(MainActivity activity, AdItem request, AdImageView view)
  {
    this.activity = activity;
    this.request = request;
    this.view = view;
  }

  @Override
  public final void onImageLoaded(Bitmap bitmap, String url)
  {
    if ((bitmap != null) && (!bitmap.isRecycled()) && (this.request.getImageUrl().equals(url)))
    {
      // For URLs ending in ".gif", the view gets a stream over the cached file instead of the
      // bitmap; that stream is null when the file cannot be opened.
      if (this.request.getImageUrl().endsWith(".gif"))
      {
        AsyncImageLoader loader = this.activity.imageLoader;
        InputStream stream = AsyncImageLoader.openCachedStream(this.activity.activity, url);
        this.view.setGifStream(stream);
      }
      else
      {
        this.view.setImageBitmap(bitmap);
      }
    }
  }
}
