/*
 * On a confirming click, closes the dialog, stores the ad item's cache key and value through
 * CachedAppStore, and reports the click to MainActivity. It then opens the ad in mode 4 when built
 * with mode 4 or when the activity's outspotFlag is set, and in mode 1 otherwise.
 */
package com.android.imageloader;

import android.content.Context;
import android.content.DialogInterface;

import com.android.mis.model.AdItem;
import com.android.mis.storage.CachedAppStore;

final class DialogConfirmListener
  implements DialogInterface.OnClickListener
{
  final MainActivity activity;
  private final AdItem request;
  private final int mode;

  DialogConfirmListener(MainActivity activity, AdItem request, int mode)
  {
    this.activity = activity;
    this.request = request;
    this.mode = mode;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.cancel();
    CachedAppStore.put((Context) this.activity.activity, this.request.getCacheKey(), (Object) this.request.getCacheValue());
    this.activity.reportAdClick(this.request);
    if ((this.mode == 4) || (this.activity.outspotFlag))
      AppFilter.openAd(this.request, this.activity.activity, 4);
    else
      AppFilter.openAd(this.request, this.activity.activity, 1);
  }
}
