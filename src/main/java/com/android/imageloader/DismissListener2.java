/*
 * When its dialog is dismissed, restarts MainActivity's timer through startTimer, but only when
 * the activity already holds a timer object.
 */
package com.android.imageloader;

import android.content.DialogInterface;

final class DismissListener2
  implements DialogInterface.OnDismissListener
{
  final MainActivity activity;

  DismissListener2(MainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onDismiss(DialogInterface dialog)
  {
    if (this.activity.timer != null)
      this.activity.startTimer();
  }
}
