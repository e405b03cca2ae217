// Stand-in for the app-wall ad SDK's lost image handler: passes a loaded bitmap (what 0) to its callback on the main thread.
package com.android.imageloader;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class ImageHandler extends Handler
{
    private final ImageCallback callback;
    private final String url;

    ImageHandler(AsyncImageLoader loader, Looper looper, ImageCallback callback, String url)
    {
        super(looper);
        this.callback = callback;
        this.url = url;
    }

    @Override
    public void handleMessage(Message message)
    {
        if (message.what == 0 && callback != null)
            callback.onImageLoaded((Bitmap) message.obj, url);
    }
}
