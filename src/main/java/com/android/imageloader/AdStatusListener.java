package com.android.imageloader;

public abstract interface AdStatusListener
{
  public abstract void clickedAdNotify(boolean paramBoolean);

  public abstract void closeAdSucceed(boolean paramBoolean);

  public abstract void getAdStatusFail(boolean paramBoolean);

  public abstract void getAdStatusSucceed(boolean paramBoolean);

  public abstract void showAdSucceed(boolean paramBoolean);
}
