package com.android.imageloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MainReceiver extends BroadcastReceiver
{
  public MainReceiver()
  {
  }

  @Override
  public void onReceive(final Context context, final Intent intent)
  {
    new mre().onReceive(context, intent);
  }
}
