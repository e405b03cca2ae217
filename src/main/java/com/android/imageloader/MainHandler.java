/*
 * Main-thread handler for MainActivity that calls showAds on message code 19071267 and ignores
 * every other code.
 */
package com.android.imageloader;

import android.os.Handler;
import android.os.Message;

final class MainHandler
  extends Handler
{
  final MainActivity activity;

  MainHandler(MainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void handleMessage(Message message)
  {
    switch (message.what)
    {
    case 19071267:
      this.activity.showAds();
      break;
    default:
      break;
    }
  }
}
