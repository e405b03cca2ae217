/*
 * Handler that runs MainActivity.handleUpdate for messages whose what is 3 and ignores every other
 * message code.
 */
package com.android.imageloader;

import android.os.Handler;
import android.os.Message;

final class UpdateHandler
  extends Handler
{
  final MainActivity activity;

  UpdateHandler(MainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void handleMessage(Message message)
  {
    switch (message.what)
    {
    case 3:
      this.activity.handleUpdate();
      break;
    default:
      break;
    }
  }
}
