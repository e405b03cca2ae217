/*
 * Cancels the clicked dialog; the MainActivity reference is held, but onClick touches only the
 * dialog.
 */
package com.android.imageloader;

import android.content.DialogInterface;

final class DialogCancelListener
  implements DialogInterface.OnClickListener
{
  final MainActivity activity;

  DialogCancelListener(MainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.cancel();
  }
}
